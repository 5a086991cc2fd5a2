/*
 * The digit-code field (a journey number, a passcode): digits only, up to a fixed length, shown in
 * groups with a separator; the value handed back holds the digits alone.
 */
package com.pellevio.app.ui.components

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import com.pellevio.app.ui.theme.KoodeTheme

/** How a code is laid out while it is typed. */
sealed interface CodeInputStrategy {
    /** Digits in groups of [groupSize] with [separator] between the groups, e.g. "1234 5678". */
    data class Segmented(val groupSize: Int, val separator: Char) : CodeInputStrategy
}

/**
 * A field for a [length]-digit code. [hasError] draws it in the danger colour, [showAccent] in the
 * accent colour (a complete code); [contentDescription] is its label while it is empty.
 */
@Composable
fun KoodeOtpInput(
    value: String,
    onValueChange: (String) -> Unit,
    length: Int,
    strategy: CodeInputStrategy,
    hasError: Boolean,
    showAccent: Boolean,
    contentDescription: String,
    modifier: Modifier = Modifier,
) {
    val c = KoodeTheme.colors
    val border = when { hasError -> c.danger; showAccent -> c.accent; else -> c.outline }
    OutlinedTextField(
        value = value,
        onValueChange = { onValueChange(it.filter { ch -> ch in '0'..'9' }.take(length)) },
        modifier = modifier.semantics { this.contentDescription = contentDescription },
        singleLine = true,
        isError = hasError,
        placeholder = { Text(contentDescription, color = c.textLow) },
        textStyle = MaterialTheme.typography.headlineSmall,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        visualTransformation = when (strategy) { is CodeInputStrategy.Segmented -> Grouped(strategy.groupSize, strategy.separator) },
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = c.textHigh, unfocusedTextColor = c.textHigh,
            focusedBorderColor = border, unfocusedBorderColor = border, errorBorderColor = c.danger,
            cursorColor = c.accent),
    )
}

/** Shows the digits in groups of [size] with [sep] between them. */
private class Grouped(private val size: Int, private val sep: Char) : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val out = text.text.chunked(size).joinToString(sep.toString())
        return TransformedText(AnnotatedString(out), object : OffsetMapping {
            override fun originalToTransformed(offset: Int) = offset + (offset - 1).coerceAtLeast(0) / size
            override fun transformedToOriginal(offset: Int) = (offset - offset / (size + 1)).coerceIn(0, text.length)
        })
    }
}
