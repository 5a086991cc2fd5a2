package com.pellevio.app.domain

/**
 * Holds the event type names as string constants, plus sets and helpers that sort them into
 * groups. Each constant's value matches its own name except the two aliases, which share another
 * constant's value. Because the values are compile-time constants, they can serve as `when` branch
 * labels, as in priorityFor.
 */
object EventTypes {
    /**
     * TRIP_CREATED is neither a timeline type nor a branch of priorityFor, so inTimeline returns
     * false for it and priorityFor returns 2.
     */
    const val TRIP_CREATED = "TRIP_CREATED"
    const val TRIP_STARTED = "TRIP_STARTED"
    const val TRIP_PAUSED = "TRIP_PAUSED"
    const val TRIP_RESUMED = "TRIP_RESUMED"
    const val TRIP_COMPLETED = "TRIP_COMPLETED"
    const val TRIP_EXPIRED = "TRIP_EXPIRED"
    /**
     * LOCATION_UPDATE is absent from both sets and from priorityFor, so it never gets a timeline
     * row and falls to priority 2.
     */
    const val LOCATION_UPDATE = "LOCATION_UPDATE"
    const val DRIVING_STARTED = "DRIVING_STARTED"
    const val STOP_STARTED = "STOP_STARTED"
    const val STOP_ENDED = "STOP_ENDED"
    const val LONG_STOP = "LONG_STOP"
    /**
     * DESTINATION_REACHED holds this same string, so an event logged under either name passes
     * inTimeline and gets priority 1.
     */
    const val ARRIVAL_DETECTED = "ARRIVAL_DETECTED"

    /** Alias of [ARRIVAL_DETECTED]. */
    const val DESTINATION_REACHED = ARRIVAL_DETECTED
    /**
     * TOLL_CROSSED appears in both TIMELINE_TYPES and USER_EDITABLE. A traveller can therefore
     * edit it after logging, and it still keeps its timeline row.
     */
    const val TOLL_CROSSED = "TOLL_CROSSED"
    const val BREAK_CHECKPOINT = "BREAK_CHECKPOINT"
    const val NETWORK_ONLINE = "NETWORK_ONLINE"
    const val NETWORK_OFFLINE = "NETWORK_OFFLINE"
    /**
     * Unlike SOS_ACTIVATED and SOS_RESOLVED, which get priority 0, SOS_DELIVERED has no branch in
     * priorityFor and no timeline row, so it gets priority 2.
     */
    const val SOS_DELIVERED = "SOS_DELIVERED"
    const val DEVICE_BACK_ONLINE = "DEVICE_BACK_ONLINE"
    /**
     * isSensitiveByDefault returns true for this type even though it is not a timeline type.
     */
    const val TRAVEL_EXPENSES_APPROVED = "TRAVEL_EXPENSES_APPROVED"
    const val JOURNEY_FINALIZED = "JOURNEY_FINALIZED"
    const val DESTINATION_CHANGED = "DESTINATION_CHANGED"
    /**
     * coachTypes returns the three BREAK types for any need key other than "water" or "food". That
     * covers an empty or misspelled key too, so an unknown key quietly yields break events rather
     * than failing.
     */
    const val BREAK_NUDGE = "BREAK_NUDGE"
    const val BREAK_REMINDER = "BREAK_REMINDER"
    const val BREAK_ACKNOWLEDGED = "BREAK_ACKNOWLEDGED"
    const val BREAK_CHECKPOINT_SKIPPED = "BREAK_CHECKPOINT_SKIPPED"
    /**
     * coachTypes("water") returns (WATER_NUDGE, WATER_REMINDER, WATER_ACKNOWLEDGED).
     * WATER_REPORTED is a separate type and is the only water type that is timeline-listed and
     * user-editable.
     */
    const val WATER_NUDGE = "WATER_NUDGE"
    const val WATER_REMINDER = "WATER_REMINDER"
    const val WATER_ACKNOWLEDGED = "WATER_ACKNOWLEDGED"
    const val WATER_REPORTED = "WATER_REPORTED"
    const val FOOD_NUDGE = "FOOD_NUDGE"
    const val FOOD_REMINDER = "FOOD_REMINDER"
    const val FOOD_ACKNOWLEDGED = "FOOD_ACKNOWLEDGED"
    const val FOOD_REPORTED = "FOOD_REPORTED"
    const val TOILET_REPORTED = "TOILET_REPORTED"
    const val REST_REPORTED = "REST_REPORTED"
    const val TEA_COFFEE_REPORTED = "TEA_COFFEE_REPORTED"
    const val SNACK_REPORTED = "SNACK_REPORTED"
    const val BOARDED = "BOARDED"
    const val TRANSIT_HALTED = "TRANSIT_HALTED"
    const val TRANSIT_RESUMED = "TRANSIT_RESUMED"
    const val LEG_COMPLETED = "LEG_COMPLETED"
    const val DEBOARDED = "DEBOARDED"
    const val WAITED = "WAITED"
    const val FUEL_STOP = "FUEL_STOP"
    const val CHARGE_STOP = "CHARGE_STOP"
    const val OVERNIGHT_CANDIDATE = "OVERNIGHT_CANDIDATE"
    const val OVERNIGHT_CONFIRMED = "OVERNIGHT_CONFIRMED"
    const val MORNING_RESUME = "MORNING_RESUME"
    const val DEVICE_SHUTDOWN = "DEVICE_SHUTDOWN"
    const val TIMELINE_EDIT = "TIMELINE_EDIT"
    const val JOURNEY_CLOSE_PROMPTED = "JOURNEY_CLOSE_PROMPTED"
    const val JOURNEY_AUTO_CLOSED = "JOURNEY_AUTO_CLOSED"
    const val JOURNEY_REOPENED = "JOURNEY_REOPENED"
    const val JOURNEY_CLOSED = "JOURNEY_CLOSED"
    /**
     * inTimeline drops a LEG_STARTED event only when payload["announcedAs"] is non-null. For
     * example, mapOf("announcedAs" to "x") is excluded, while an empty map or mapOf("announcedAs"
     * to null) is kept, since both lookups return null.
     */
    const val LEG_STARTED = "LEG_STARTED"
    const val JOURNEY_REVIEW_STARTED = "JOURNEY_REVIEW_STARTED"
    const val JOURNEY_ANALYTICS_APPROVED = "JOURNEY_ANALYTICS_APPROVED"
    const val SIM_CHANGED = "SIM_CHANGED"
    const val QUICK_NOTE = "QUICK_NOTE"
    const val PASSENGER_JOINED = "PASSENGER_JOINED"
    const val PASSENGER_LEFT = "PASSENGER_LEFT"
    /**
     * MEDICINE is sensitive by default, user-editable, timeline-listed and priority 1.
     */
    const val MEDICINE = "MEDICINE"
    const val VEHICLE_ISSUE = "VEHICLE_ISSUE"
    const val INCIDENT = "INCIDENT"
    const val POSSIBLE_INCIDENT = "POSSIBLE_INCIDENT"
    const val SOS_ACTIVATED = "SOS_ACTIVATED"
    const val SOS_RESOLVED = "SOS_RESOLVED"
    const val BATTERY_LOW = "BATTERY_LOW"
    /**
     * WELLBEING_NUDGE is not timeline-listed and falls to priority 2, whereas WELLBEING_ALERT has
     * both a timeline row and priority 1.
     */
    const val WELLBEING_NUDGE = "WELLBEING_NUDGE"
    const val WELLBEING_ALERT = "WELLBEING_ALERT"
    const val HALT_SUGGESTED = "HALT_SUGGESTED"
    const val HALT_CONFIRMED = "HALT_CONFIRMED"
    const val HALT_CANCELLED = "HALT_CANCELLED"
    const val HALT_RESUMED = "HALT_RESUMED"
    const val TRAVEL_MODE_CHANGED = "TRAVEL_MODE_CHANGED"
    const val PLANNED_HALT_CREATED = "PLANNED_HALT_CREATED"
    /**
     * HALT_PLAN_CHANGED holds this same string, so the two names can never be told apart in any
     * set lookup or `when` branch.
     */
    const val PLANNED_HALT_CHANGED = "PLANNED_HALT_CHANGED"

    /** Alias of [PLANNED_HALT_CHANGED]. */
    const val HALT_PLAN_CHANGED = PLANNED_HALT_CHANGED
    const val PLANNED_HALT_CANCELLED = "PLANNED_HALT_CANCELLED"
    const val ETA_UPDATED = "ETA_UPDATED"
    const val ETA_SIGNIFICANTLY_CHANGED = "ETA_SIGNIFICANTLY_CHANGED"
    const val JOURNEY_PLAN_REVISED = "JOURNEY_PLAN_REVISED"
    const val JOURNEY_REPORT_AVAILABLE = "JOURNEY_REPORT_AVAILABLE"
    /**
     * JOURNEY_UPDATE is not in TIMELINE_TYPES, yet priorityFor gives it 1, so having priority 1
     * does not imply a timeline row.
     */
    const val JOURNEY_UPDATE = "JOURNEY_UPDATE"
    const val TRAVELLER_CONFIRMED_SAFE = "TRAVELLER_CONFIRMED_SAFE"

    /** Event types that get a row in the timeline. */
    val TIMELINE_TYPES: Set<String> = setOf(
        TRIP_STARTED, TRIP_PAUSED, TRIP_RESUMED, TRIP_COMPLETED, DESTINATION_CHANGED,
        STOP_STARTED, STOP_ENDED, LONG_STOP, ARRIVAL_DETECTED, TOLL_CROSSED,
        BREAK_CHECKPOINT, WATER_REPORTED, FOOD_REPORTED, TOILET_REPORTED, REST_REPORTED,
        TEA_COFFEE_REPORTED, SNACK_REPORTED, BOARDED, TRANSIT_HALTED, TRANSIT_RESUMED,
        DEBOARDED, LEG_STARTED, LEG_COMPLETED, WAITED, FUEL_STOP, CHARGE_STOP,
        OVERNIGHT_CONFIRMED, MORNING_RESUME, DEVICE_SHUTDOWN, DEVICE_BACK_ONLINE,
        SIM_CHANGED, QUICK_NOTE, PASSENGER_JOINED, PASSENGER_LEFT, MEDICINE,
        VEHICLE_ISSUE, INCIDENT, POSSIBLE_INCIDENT, SOS_ACTIVATED, SOS_RESOLVED,
        BATTERY_LOW, WELLBEING_ALERT, HALT_CONFIRMED, HALT_CANCELLED, HALT_RESUMED,
        TRAVEL_MODE_CHANGED,
        PLANNED_HALT_CREATED, PLANNED_HALT_CHANGED, PLANNED_HALT_CANCELLED,
        ETA_SIGNIFICANTLY_CHANGED,
        JOURNEY_PLAN_REVISED,
        JOURNEY_AUTO_CLOSED, TRAVELLER_CONFIRMED_SAFE, JOURNEY_REPORT_AVAILABLE,
    )

    /** The event types a traveller may edit after they were logged. */
    val USER_EDITABLE: Set<String> = setOf(
        BREAK_CHECKPOINT, WATER_REPORTED, FOOD_REPORTED, TOILET_REPORTED, REST_REPORTED,
        TEA_COFFEE_REPORTED, SNACK_REPORTED, FUEL_STOP, CHARGE_STOP,
        TOLL_CROSSED,
        HALT_CONFIRMED, QUICK_NOTE,
                PASSENGER_JOINED, PASSENGER_LEFT, MEDICINE, VEHICLE_ISSUE, INCIDENT,
    )

    /**
     * Whether an event belongs in the timeline: its type must be a timeline type,
     * and a `LEG_STARTED` event is left out when its payload carries any
     * `announcedAs` value.
     */
    fun inTimeline(type: String, payload: Map<String, Any?>): Boolean =
        type in TIMELINE_TYPES &&
            !(type == LEG_STARTED && payload["announcedAs"] != null)

    /** Maps a discipline need to (nudge, reminder, acknowledged) event types. */
    fun coachTypes(needKey: String): Triple<String, String, String> = when (needKey) {
        "water" -> Triple(WATER_NUDGE, WATER_REMINDER, WATER_ACKNOWLEDGED)
        "food" -> Triple(FOOD_NUDGE, FOOD_REMINDER, FOOD_ACKNOWLEDGED)
        else -> Triple(BREAK_NUDGE, BREAK_REMINDER, BREAK_ACKNOWLEDGED)
    }

    /** Whether an event type is treated as sensitive by default. */
    fun isSensitiveByDefault(type: String): Boolean =
        type == MEDICINE || type == TRAVEL_EXPENSES_APPROVED

    /**
     * Priority of an event type: 0 for SOS and possible-incident events,
     * 1 for the listed journey events, 2 for everything else.
     */
    fun priorityFor(type: String): Int = when (type) {
        // Branches compare the type string by equality, and the first match decides the result.
        // The only types that yield 0 are SOS_ACTIVATED, SOS_RESOLVED and POSSIBLE_INCIDENT.
        SOS_ACTIVATED -> 0
        SOS_RESOLVED -> 0
        POSSIBLE_INCIDENT -> 0
        LONG_STOP -> 1
        STOP_STARTED -> 1
        TRANSIT_HALTED -> 1
        PLANNED_HALT_CANCELLED -> 1
        HALT_CANCELLED -> 1
        TRANSIT_RESUMED -> 1
        // LEG_STARTED gets 1 whatever its payload holds, because priorityFor sees only the type.
        // An announced leg start is therefore kept out of the timeline but still keeps priority 1.
        LEG_STARTED -> 1
        QUICK_NOTE -> 1
        FOOD_REPORTED -> 1
        DEBOARDED -> 1
        PASSENGER_LEFT -> 1
        OVERNIGHT_CONFIRMED -> 1
        CHARGE_STOP -> 1
        ARRIVAL_DETECTED -> 1
        FUEL_STOP -> 1
        JOURNEY_UPDATE -> 1
        TOILET_REPORTED -> 1
        BREAK_CHECKPOINT -> 1
        TOLL_CROSSED -> 1
        MEDICINE -> 1
        // Only WELLBEING_ALERT has a branch here; WELLBEING_NUDGE and WELLBEING_ALERT are distinct
        // strings, so the nudge reaches the else branch.
        WELLBEING_ALERT -> 1
        REST_REPORTED -> 1
        TRIP_PAUSED -> 1
        STOP_ENDED -> 1
        HALT_RESUMED -> 1
        LEG_COMPLETED -> 1
        BOARDED -> 1
        TRIP_RESUMED -> 1
        INCIDENT -> 1
        MORNING_RESUME -> 1
        TRIP_COMPLETED -> 1
        DESTINATION_CHANGED -> 1
        TEA_COFFEE_REPORTED -> 1
        ETA_SIGNIFICANTLY_CHANGED -> 1
        VEHICLE_ISSUE -> 1
        JOURNEY_PLAN_REVISED -> 1
        WATER_REPORTED -> 1
        HALT_CONFIRMED -> 1
        PLANNED_HALT_CHANGED -> 1
        PASSENGER_JOINED -> 1
        PLANNED_HALT_CREATED -> 1
        TRIP_STARTED -> 1
        TRAVEL_MODE_CHANGED -> 1
        // Each branch maps exactly one constant. A newly added event type gets 2 until a branch is
        // written for it, and if a value appeared twice the earlier branch would decide.
        SNACK_REPORTED -> 1
        else -> 2
    }
}
