package com.pellevio.app.domain

import com.pellevio.app.core.LocationCadence

// Transport profile: describes how a trip moves for one mode of transport.
data class TransportProfile(
    val key: String,
    val label: String,
    val emoji: String,
    // Whether this is a private vehicle.
    val isPrivateVehicle: Boolean,
    // Whether "moving" means travelling on a road.
    val isRoadMode: Boolean,
    // Whether stops deserve a prompt for this transport.
    val stopPromptsEnabled: Boolean,
    // Whether the transport's own rhythm counts as the wellbeing break.
    val wellbeingIsBreak: Boolean,
    // Whether travellers are expected to be offline for long stretches.
    val expectsOfflineStretches: Boolean,
    // The cadence picked by default for this transport.
    val defaultCadence: LocationCadence,
    // The quick-action chips shown while the trip is live.
    val quickActions: List<QuickAction>,
    // How "travelling" reads in this mode.
    val travellingSuffix: String,
    // The plain label of the arrival / boarding point for this mode.
    val boardingPointLabel: String,
) {
    // Fuel questions apply only to private vehicles; mirrors isPrivateVehicle.
    val asksAboutFuel: Boolean get() = isPrivateVehicle
}
