/*
 * Records the journey being tracked (graph.tripManager). start writes the trip, its first leg and
 * its state and plans the route; every location fix (onTick, under one lock) becomes a sample, the
 * live state, sensed stages, stops and station events, and a push through the sync component. It
 * also pauses, resumes, ends and switches the mode of the journey, logs what the traveller tells
 * (notes, checkpoints, SOS) and lists the expense prompts of its rides and stops.
 */
package com.pellevio.app.data

import android.content.Context
import android.location.Location
import android.net.ConnectivityManager
import android.os.BatteryManager
import com.pellevio.app.core.Geo
import com.pellevio.app.core.Profile
import com.pellevio.app.core.TripCredentials
import com.pellevio.app.data.local.ActiveTripEntity
import com.pellevio.app.data.local.AppDatabase
import com.pellevio.app.data.local.BreakRecordEntity
import com.pellevio.app.data.local.EventEntity
import com.pellevio.app.data.local.LocationSampleEntity
import com.pellevio.app.data.local.TripLegEntity
import com.pellevio.app.data.local.TripStateEntity
import com.pellevio.app.data.remote.TripCloud
import com.pellevio.app.data.remote.TripSync
import com.pellevio.app.data.routing.RoadMatcher
import com.pellevio.app.data.routing.RoutingProvider
import com.pellevio.app.domain.EventTypes
import com.pellevio.app.domain.Expenses
import com.pellevio.app.domain.GeoPoint
import com.pellevio.app.domain.LegDetails
import com.pellevio.app.domain.RoutePlan
import com.pellevio.app.domain.StageSense
import com.pellevio.app.domain.TransitNetwork
import com.pellevio.app.domain.TransportCatalog
import com.pellevio.app.domain.TravelDetails
import com.pellevio.app.domain.TripConfig
import com.pellevio.app.domain.forMode
import com.pellevio.app.service.TripTrackingService
import java.util.UUID
import kotlin.random.Random
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class TripManager(
    val appContext: Context,
    private val db: AppDatabase,
    val cloud: TripCloud,
    val sync: TripSync,
    val routing: RoutingProvider,
    private val matcher: RoadMatcher,
    private val network: () -> TransitNetwork,
) {
    /** What the traveller ticked on the checkpoint sheet; [atMs] is when the break began. */
    data class Checkpoint(
        val nourished: Boolean = false,
        val restroom: Boolean = false,
        val rested: Boolean = false,
        val atMs: Long? = null,
        val lastedMin: Int? = null,
    )

    /** A stage read from the movement: the traveller went on by [mode] where [endedMode] ended. */
    data class SensedStage(
        val mode: String,
        val endedMode: String,
        val reason: StageSense.Reason,
        val planned: Boolean,
        val place: String,
        val atMs: Long,
        val legIndex: Int,
    )

    sealed class SwitchResult {
        object Ok : SwitchResult()
        object NotEditable : SwitchResult()
        object NoLocationYet : SwitchResult()
        object MissingDetails : SwitchResult()
    }

    private val dao get() = db.tripDao()
    private val lock = Mutex()
    private val prefs get() = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The fix the next onTickLocked records. */
    @Volatile private var latest: Location? = null

    /** The newest stage read from the movement that the traveller has not answered. */
    val sensedStage = MutableStateFlow<SensedStage?>(null)

    /** The planned road route of the journey being tracked. */
    val route = MutableStateFlow<RoutePlan?>(null)

    /**
     * Writes a new journey from [origin] to [destination] by [mode] and starts tracking it. With
     * [departAtMs] in the future the journey waits, SCHEDULED, until then. Returns the tripId.
     */
    suspend fun start(
        originName: String, origin: GeoPoint, destName: String, destination: GeoPoint,
        mode: String, details: Map<String, String>, departAtMs: Long? = null,
    ): String {
        val now = System.currentTimeMillis()
        val later = departAtMs != null && departAtMs > now
        val startAt = if (later) null else departAtMs ?: now
        val plan = runCatching { planRoute(origin, destination) }.getOrNull()
        route.value = plan
        val contact = Profile.contacts(appContext).firstOrNull { it != null }
        val trip = ActiveTripEntity(
            tripId = digits(TripCredentials.CODE_LENGTH), secret = digits(TripCredentials.PASSCODE_LENGTH), accessKey = UUID.randomUUID().toString().replace("-", ""),
            originName = originName, originLat = origin.lat, originLng = origin.lng,
            destName = destName, destLat = destination.lat, destLng = destination.lng,
            emergencyName = contact?.name, emergencyPhone = contact?.phone,
            createdAtMs = now, plannedDepartureMs = departAtMs, startedAtMs = startAt,
            completedAtMs = null, expiresAtMs = null, status = if (later) SCHEDULED else ACTIVE,
            cloudEnabled = cloud.isAvailable, metaSynced = false,
            totalRouteDistanceM = plan?.distanceM ?: Geo.haversineM(origin, destination), ownerUid = null,
            transportMode = mode, fuelType = details["fuelType"],
        )
        // The trip row goes last, so whoever sees it finds its leg and state too.
        dao.upsertLeg(TripLegEntity(trip.tripId, 0, mode, originName, origin.lat, origin.lng, destName,
            destination.lat, destination.lng, trip.startedAtMs, null, LegDetails.toJson(details)))
        dao.upsertState(TripStateEntity(trip.tripId, origin.lat, origin.lng, null, null, ONLINE, trip.status, false))
        dao.insertTrip(trip)
        event(trip.tripId, EventTypes.TRIP_CREATED, now, mapOf("from" to originName, "to" to destName, "mode" to mode))
        if (startAt != null) event(trip.tripId, EventTypes.TRIP_STARTED, startAt, mapOf("lat" to origin.lat, "lng" to origin.lng))
        writeTripMeta(trip)
        sync.drain(trip)
        TripTrackingService.start(appContext)
        return trip.tripId
    }

    /** True when no journey is open, so tracking can stop. */
    suspend fun isIdle(): Boolean = dao.activeTrip() == null

    /** Records one fix of the device's location. */
    suspend fun onTick(fix: Location) {
        latest = fix
        lock.withLock { runOnTickLocked() }
    }

    internal suspend fun onTickLocked() {
        val fix = latest ?: return
        var t = dao.activeTrip() ?: return
        val at = fix.time.takeIf { it > 0 } ?: System.currentTimeMillis()
        val here = GeoPoint(fix.latitude, fix.longitude)
        if (t.status == SCHEDULED) {
            if (at < (t.plannedDepartureMs ?: 0L)) return
            t = t.copy(status = ACTIVE, startedAtMs = at)
            dao.insertTrip(t)
            dao.legs(t.tripId).firstOrNull()?.let { dao.upsertLeg(it.copy(startedAtMs = at)) }
            event(t.tripId, EventTypes.TRIP_STARTED, at, mapOf("lat" to here.lat, "lng" to here.lng))
        }
        if (t.status != ACTIVE) return
        val config = TripConfig().forMode(t.transportMode)
        if (fix.hasAccuracy() && fix.accuracy > config.maxAccuracyM) return
        val before = dao.samples(t.tripId)
        val last = before.lastOrNull()
        if (last != null) {
            val sinceS = (at - last.tMs) / 1000.0
            val movedM = Geo.haversineM(GeoPoint(last.lat, last.lng), here)
            if (sinceS < config.minIntervalSec) return
            if (movedM < config.minDistanceM && sinceS < config.maxIntervalSec) return
            // A fix after a long silence marks the return from a dark gap.
            if (at - last.tMs >= DARK_GAP_MS) {
                event(t.tripId, EventTypes.DEVICE_BACK_ONLINE, at,
                    mapOf("gapMs" to at - last.tMs, "lat" to here.lat, "lng" to here.lng))
            }
        }
        val sample = LocationSampleEntity(0L, t.tripId, at, here.lat, here.lng, fix.accuracy.toDouble(),
            fix.speed.toDouble().takeIf { fix.hasSpeed() }, fix.bearing.toDouble().takeIf { fix.hasBearing() }, "GPS")
        dao.insertSample(sample)
        val samples = before + sample

        val old = dao.state(t.tripId)
        val connectivity = if (online()) ONLINE else OFFLINE
        val state = TripStateEntity(t.tripId, here.lat, here.lng, sample.bearing ?: old?.bearing,
            sample.speedMps?.let { it * 3.6 }, connectivity, t.status, old?.sosActive ?: false)
        dao.upsertState(state)
        if (old?.connectivity == OFFLINE && connectivity == ONLINE) {
            event(t.tripId, EventTypes.NETWORK_ONLINE, at, emptyMap())
            recordBackOnline(t, state)
        }

        senseStops(t, samples, at)
        t = senseArrival(t, here, at)
        senseStages(t, samples)
        nameMetroStations(t, samples, at)
        pushStateAndDrain(t, state, force = false, heartbeat = false)
    }

    /** STOP_STARTED once the traveller has stood still long enough; STOP_ENDED when they move on. */
    private suspend fun senseStops(t: ActiveTripEntity, samples: List<LocationSampleEntity>, at: Long) {
        val recent = samples.filter { it.tMs >= at - STOP_WINDOW_MS }.map { it.fix() }
        val episodes = StageSense.episodes(recent)
        val open = openStop(t.tripId)
        val still = episodes.lastOrNull()?.takeIf { it.pace == StageSense.Pace.STILL }
        if (open == null && still != null) {
            event(t.tripId, EventTypes.STOP_STARTED, still.fromMs,
                mapOf("lat" to still.from.lat, "lng" to still.from.lng))
        } else if (open != null && still == null && episodes.isNotEmpty()) {
            val startedMs = open.eventTimeMs
            val endedMs = episodes.lastOrNull { it.pace == StageSense.Pace.STILL }?.toMs ?: samples[samples.size - 2].tMs
            val payload = EventCodec.payloadFromJson(open.payloadJson)
            event(t.tripId, EventTypes.STOP_ENDED, endedMs, mapOf("lat" to payload["lat"], "lng" to payload["lng"],
                "startedAt" to startedMs, "minutes" to (endedMs - startedMs) / 60_000))
        }
    }

    /** The newest STOP_STARTED that no STOP_ENDED followed. */
    private suspend fun openStop(tripId: String): EventEntity? {
        val stops = dao.eventsOf(tripId).filter { it.type == EventTypes.STOP_STARTED || it.type == EventTypes.STOP_ENDED }
        return stops.lastOrNull()?.takeIf { it.type == EventTypes.STOP_STARTED }
    }

    /** ARRIVAL_DETECTED the first time the traveller comes within reach of the destination. */
    private suspend fun senseArrival(t: ActiveTripEntity, here: GeoPoint, at: Long): ActiveTripEntity {
        if (t.arrivedAtMs != null || Geo.haversineM(here, GeoPoint(t.destLat, t.destLng)) > ARRIVAL_M) return t
        val arrived = t.copy(arrivedAtMs = at)
        dao.insertTrip(arrived)
        event(t.tripId, EventTypes.ARRIVAL_DETECTED, at, mapOf("place" to t.destName, "lat" to here.lat, "lng" to here.lng))
        writeArrivalMeta(arrived)
        return arrived
    }

    /** Reads stages that the movement tells apart from the logged legs (StageSense.splits). */
    private suspend fun senseStages(t: ActiveTripEntity, samples: List<LocationSampleEntity>) {
        val legs = dao.legs(t.tripId).sortedWith(legsByIndex).map { it.stageLeg() }
        val fixes = samples.map { it.fix() }
        val ride = StageSense.usualRide(legs, t.activeLegIndex, TransportCatalog.CAB.key)
        val split = StageSense.splits(legs, fixes, network(), ride).lastOrNull() ?: return
        val key = "${t.tripId}:${split.legIndex}:${split.reason}"
        if (key in prefs.getStringSet(ANSWERED, emptySet())!!) return
        val leg = legs.firstOrNull { it.index == split.legIndex } ?: return
        sensedStage.value = SensedStage(split.mode, leg.mode, split.reason,
            split.reason == StageSense.Reason.BEFORE_LINE, split.placeName, split.atMs, split.legIndex)
    }

    /** On a metro, water or rail leg, names the station boarded at and each station stayed at. */
    private suspend fun nameMetroStations(t: ActiveTripEntity, samples: List<LocationSampleEntity>, at: Long) {
        val leg = dao.legs(t.tripId).sortedWith(LegIndexOrder()).lastOrNull { it.completedAtMs == null } ?: return
        val kind = TransitNetwork.kindOf(leg.mode) ?: return
        val net = network()
        val fixes = samples.filter { it.tMs >= (leg.startedAtMs ?: 0L) }.map { it.fix() }
        val from = GeoPoint(leg.fromLat, leg.fromLng)
        val events = dao.eventsOf(t.tripId)
        fun seen(type: String, place: String) = events.any { it.type == type && EventCodec.payloadFromJson(it.payloadJson)["place"] == place }
        StageSense.boardedAt(from, fixes, kind, net)?.let { b ->
            if (events.none { it.type == EventTypes.BOARDED && it.eventTimeMs >= (leg.startedAtMs ?: 0L) }) {
                event(t.tripId, EventTypes.BOARDED, b.atMs, mapOf("place" to b.placeName, "lat" to b.at.lat, "lng" to b.at.lng))
            }
        }
        StageSense.reachedStation(from, GeoPoint(leg.toLat, leg.toLng), fixes, kind, net, at)?.let { a ->
            if (!seen(EventTypes.DEBOARDED, a.placeName)) {
                event(t.tripId, EventTypes.DEBOARDED, a.atMs, mapOf("place" to a.placeName, "lat" to a.at.lat, "lng" to a.at.lng))
            }
        }
    }

    /** Pauses recording; fixes are ignored until resume. */
    suspend fun pause() = setStatus(PAUSED, EventTypes.TRIP_PAUSED)

    suspend fun resume() = setStatus(ACTIVE, EventTypes.TRIP_RESUMED)

    private suspend fun setStatus(status: String, type: String) = lock.withLock {
        val t = dao.activeTrip() ?: return@withLock
        if (t.status == status) return@withLock
        val updated = t.copy(status = status)
        dao.insertTrip(updated)
        val s = (dao.state(t.tripId) ?: TripStateEntity(t.tripId, null, null, null, null, ONLINE, status, false))
            .copy(journey = status)
        dao.upsertState(s)
        event(t.tripId, type, System.currentTimeMillis(), emptyMap())
        pushStateAndDrain(updated, s, force = true, heartbeat = false)
    }

    /**
     * Ends the journey at [atMs] (now when null): the trip and its open leg close, the state turns
     * COMPLETED, tracking stops, and the closed journey is drawn and pushed.
     */
    suspend fun end(atMs: Long? = null) = lock.withLock {
        val t = dao.activeTrip() ?: return@withLock
        val at = atMs ?: System.currentTimeMillis()
        val closed = t.copy(status = COMPLETED, completedAtMs = at, arrivedAtMs = t.arrivedAtMs ?: at)
        dao.insertTrip(closed)
        dao.legs(t.tripId).filter { it.completedAtMs == null }.forEach {
            dao.upsertLeg(it.copy(completedAtMs = at))
            event(t.tripId, EventTypes.LEG_COMPLETED, at, mapOf("mode" to it.mode, "place" to it.toName))
        }
        val s = (dao.state(t.tripId) ?: TripStateEntity(t.tripId, null, null, null, null, ONLINE, COMPLETED, false))
            .copy(journey = COMPLETED, sosActive = false)
        dao.upsertState(s)
        event(t.tripId, EventTypes.TRIP_COMPLETED, at, mapOf("place" to t.destName))
        sensedStage.value = null
        TripTrackingService.stop(appContext)
        pushClosedSnapshot(closed, stateMap(closed, s).filterValues { it != null }.mapValues { it.value!! })
        drawClosedJourney(closed)
        writeTripMeta(closed)
        drainEvents(closed)
    }

    /**
     * Switches the journey to [mode] from [atMsOverride] (now when null): the open leg ends there
     * and a new leg by [mode] starts towards the destination.
     */
    suspend fun switchMode(mode: String, details: Map<String, String>, atMsOverride: Long?): SwitchResult = lock.withLock {
        val t = dao.activeTrip() ?: return@withLock SwitchResult.NotEditable
        val at = atMsOverride ?: System.currentTimeMillis()
        val samples = dao.samples(t.tripId)
        val here = samples.lastOrNull { it.tMs <= at } ?: samples.lastOrNull() ?: return@withLock SwitchResult.NoLocationYet
        if (!TravelDetails.isComplete(mode, details)) return@withLock SwitchResult.MissingDetails
        val legs = dao.legs(t.tripId)
        val open = legs.lastOrNull { it.completedAtMs == null } ?: legs.lastOrNull()
        val place = lookupPlace(here.lat, here.lng) ?: "En route"
        open?.let {
            dao.upsertLeg(it.copy(completedAtMs = at, toName = place, toLat = here.lat, toLng = here.lng))
            event(t.tripId, EventTypes.LEG_COMPLETED, at, mapOf("mode" to it.mode, "place" to place))
        }
        val index = (legs.maxOfOrNull { it.legIndex } ?: -1) + 1
        dao.upsertLeg(TripLegEntity(t.tripId, index, mode, place, here.lat, here.lng, t.destName, t.destLat,
            t.destLng, at, null, LegDetails.toJson(details)))
        val updated = t.copy(transportMode = mode, activeLegIndex = index, fuelType = details["fuelType"] ?: t.fuelType)
        dao.insertTrip(updated)
        event(t.tripId, EventTypes.TRAVEL_MODE_CHANGED, at,
            mapOf("from" to open?.mode, "to" to mode, "place" to place, "lat" to here.lat, "lng" to here.lng))
        sensedStage.value = null
        writeMetaFor(updated)
        drainEvents(updated)
        SwitchResult.Ok
    }

    /**
     * When the movement shows the pace of [mode] since well before now, the time it began, so the
     * traveller can be asked whether they switched then; null otherwise.
     */
    suspend fun lateSwitchSuggestion(mode: String): Long? {
        val t = dao.activeTrip() ?: return null
        val leg = dao.legs(t.tripId).lastOrNull { it.completedAtMs == null } ?: return null
        val fixes = dao.samples(t.tripId).filter { it.tMs >= (leg.startedAtMs ?: 0L) }.map { it.fix() }
        val want = if (TransportCatalog.profile(mode).key == TransportCatalog.WALK.key) StageSense.Pace.WALKING else StageSense.Pace.RIDING
        val tail = StageSense.episodes(fixes).takeLastWhile { it.pace == want }
        val from = tail.firstOrNull()?.fromMs ?: return null
        return from.takeIf { System.currentTimeMillis() - it >= LATE_SWITCH_MS && it > (leg.startedAtMs ?: 0L) }
    }

    /** Sends the journey to a new destination: the open leg, the route and the followers follow. */
    suspend fun changeDestination(name: String, point: GeoPoint) = lock.withLock {
        val t = dao.activeTrip() ?: return@withLock
        val moved = t.copy(destName = name, destLat = point.lat, destLng = point.lng, arrivedAtMs = null)
        dao.insertTrip(moved)
        dao.legs(t.tripId).lastOrNull { it.completedAtMs == null }
            ?.let { dao.upsertLeg(it.copy(toName = name, toLat = point.lat, toLng = point.lng)) }
        event(t.tripId, EventTypes.DESTINATION_CHANGED, System.currentTimeMillis(), mapOf("from" to t.destName, "to" to name))
        val s = dao.state(t.tripId)
        val here = GeoPoint(s?.lat ?: t.originLat, s?.lng ?: t.originLng)
        route.value = runCatching { fetchRoute(here, point) }.getOrNull()
        writeDestinationMeta(this, moved)
        drainEvents(moved)
    }

    /** A short name for the place at [p] (Geocoder), or null. */
    suspend fun placeLabel(p: GeoPoint): String? = lookupPlace(p.lat, p.lng)

    /** The sensed stage was right as read: it is applied to the legs. */
    suspend fun dismissSensedStage() {
        sensedStage.value?.let { applySensed(it, it.mode) }
    }

    /** The sensed stage of leg [legIndex] was by [mode] instead. */
    suspend fun correctSensedStage(legIndex: Int, mode: String): SwitchResult {
        val s = sensedStage.value?.takeIf { it.legIndex == legIndex } ?: return switchMode(mode, emptyMap(), null)
        return applySensed(s, mode)
    }

    /**
     * A first mile before the line becomes a leg by [mode] of its own before that leg, which then
     * starts where and when the first mile ended; any other stage goes on by [mode] from its time.
     */
    private suspend fun applySensed(s: SensedStage, mode: String): SwitchResult {
        answered(s)
        sensedStage.value = null
        if (s.reason != StageSense.Reason.BEFORE_LINE) return switchMode(mode, emptyMap(), s.atMs)
        return lock.withLock {
            val t = dao.activeTrip() ?: return@withLock SwitchResult.NotEditable
            val legs = dao.legs(t.tripId)
            val leg = legs.firstOrNull { it.legIndex == s.legIndex } ?: return@withLock SwitchResult.NotEditable
            val at = dao.samples(t.tripId).lastOrNull { it.tMs <= s.atMs } ?: return@withLock SwitchResult.NoLocationYet
            // From the last leg down, each later leg moves up one index onto the row above it.
            legs.filter { it.legIndex >= s.legIndex }.sortedWith(legsByIndexDescending)
                .forEach { dao.upsertLeg(it.copy(legIndex = it.legIndex + 1)) }
            dao.upsertLeg(TripLegEntity(t.tripId, s.legIndex, mode, leg.fromName, leg.fromLat, leg.fromLng, s.place,
                at.lat, at.lng, leg.startedAtMs, s.atMs, null))
            dao.upsertLeg(leg.copy(legIndex = s.legIndex + 1, fromName = s.place, fromLat = at.lat, fromLng = at.lng, startedAtMs = s.atMs))
            val updated = t.copy(activeLegIndex = t.activeLegIndex + if (t.activeLegIndex >= s.legIndex) 1 else 0)
            dao.insertTrip(updated)
            event(t.tripId, EventTypes.LEG_COMPLETED, s.atMs, mapOf("mode" to mode, "place" to s.place, "lat" to at.lat, "lng" to at.lng))
            writeMetaFor(updated)
            drainEvents(updated)
            SwitchResult.Ok
        }
    }

    private suspend fun answered(s: SensedStage) {
        val tripId = dao.activeTrip()?.tripId ?: return
        val set = prefs.getStringSet(ANSWERED, emptySet())!! + "$tripId:${s.legIndex}:${s.reason}"
        prefs.edit().putStringSet(ANSWERED, set).apply()
    }

    /** Logs an event of [type] on the journey being tracked, where the traveller is, and sends it. */
    suspend fun logEvent(type: String, payload: Map<String, Any?>, atMs: Long = System.currentTimeMillis()): String? {
        val t = dao.activeTrip() ?: return null
        val s = dao.state(t.tripId)
        val id = event(t.tripId, type, atMs, mapOf("lat" to s?.lat, "lng" to s?.lng) + payload)
        drainEvents(t)
        return id
    }

    /** A checkpoint: a break from [Checkpoint.atMs] with what the traveller had. */
    suspend fun submitCheckpoint(c: Checkpoint) {
        val t = dao.activeTrip() ?: return
        val start = c.atMs ?: System.currentTimeMillis()
        val breakId = UUID.randomUUID().toString()
        db.breakDao().upsert(BreakRecordEntity(breakId, t.tripId, start, c.lastedMin?.let { start + it * 60_000L }))
        logEvent(EventTypes.BREAK_CHECKPOINT, mapOf("breakId" to breakId, "nourished" to c.nourished,
            "restroom" to c.restroom, "rested" to c.rested, "minutes" to c.lastedMin), start)
    }

    /** SOS: the live state says so at once and every follower is told. */
    suspend fun activateSos() {
        val t = dao.activeTrip() ?: return
        val s = (dao.state(t.tripId) ?: return).copy(sosActive = true)
        dao.upsertState(s)
        event(t.tripId, EventTypes.SOS_ACTIVATED, System.currentTimeMillis(), mapOf("lat" to s.lat, "lng" to s.lng))
        runCatching { sync.pushLiveState(t, stateMap(t, s), force = true) }
        drainAfterSos(this, t)
    }

    /**
     * The expense prompts of the trip: one for each paid ride that ended and each long stop, keyed
     * by the id of its LEG_COMPLETED or STOP_ENDED event (an expense row takes that id).
     */
    suspend fun expenseOpportunities(tripId: String): List<Expenses.Opportunity> {
        val paid = dao.expenses(tripId).associateBy { it.id }
        val deferred = prefs.getStringSet(DEFERRED, emptySet())!!
        fun status(id: String) = paid[id]?.let { if (it.amount > 0) Expenses.Status.RECORDED else Expenses.Status.NONE_SPENT }
            ?: if (id in deferred) Expenses.Status.DEFERRED else Expenses.Status.PENDING
        return dao.eventsOf(tripId).mapNotNull { e ->
            val payload = EventCodec.payloadFromJson(e.payloadJson)
            when (e.type) {
                EventTypes.LEG_COMPLETED -> {
                    val mode = payload["mode"] as? String
                    val category = mode?.let { Expenses.Category.fareFor(it) } ?: return@mapNotNull null
                    Expenses.Opportunity(e.eventId, category, "${TransportCatalog.label(mode)} to ${payload["place"]}", status(e.eventId))
                }
                EventTypes.STOP_ENDED -> {
                    val minutes = (payload["minutes"] as? Number)?.toLong() ?: 0L
                    if (minutes < EXPENSE_STOP_MIN) return@mapNotNull null
                    Expenses.Opportunity(e.eventId, Expenses.Category.OTHER, "Stop of $minutes min", status(e.eventId))
                }
                else -> null
            }
        }
    }

    /** The prompt [id] is put off until the review. */
    fun deferExpense(id: String) {
        prefs.edit().putStringSet(DEFERRED, prefs.getStringSet(DEFERRED, emptySet())!! + id).apply()
    }

    /** The live state that followers read. */
    fun stateMap(t: ActiveTripEntity, s: TripStateEntity): Map<String, Any?> = mapOf(
        "tripId" to t.tripId, "lat" to s.lat, "lng" to s.lng, "bearing" to s.bearing, "speedKmh" to s.speedKmh,
        "connectivity" to s.connectivity, "journey" to s.journey, "sosActive" to s.sosActive,
        "updatedAt" to System.currentTimeMillis(), "lastLocationAt" to latestFixMs(),
        "battery" to battery(), "wentDarkAt" to t.wentDarkAtMs, "simChangedAt" to t.simChangedAtMs,
        "transportMode" to t.transportMode, "activeLegIndex" to t.activeLegIndex, "arrivedAt" to t.arrivedAtMs,
    )

    /** What followers know of the journey itself: who, from where to where, how and when. */
    fun metaMap(t: ActiveTripEntity): Map<String, Any?> = mapOf(
        "tripId" to t.tripId, "ownerName" to Profile.name(appContext), "originName" to t.originName,
        "originLat" to t.originLat, "originLng" to t.originLng, "destName" to t.destName,
        "destLat" to t.destLat, "destLng" to t.destLng, "transportMode" to t.transportMode,
        "plannedDeparture" to t.plannedDepartureMs, "startedAt" to t.startedAtMs, "completedAt" to t.completedAtMs,
        "status" to t.status, "routeDistanceM" to t.totalRouteDistanceM, "expiresAt" to t.expiresAtMs,
    )

    /** Snaps the closed journey's fixes to the roads and keeps the drawn path on the device. */
    suspend fun drawJourney(t: ActiveTripEntity) {
        val drawn = DrawnPaths.draw(dao.samples(t.tripId), dao.legs(t.tripId), matcher) ?: return
        DrawnPaths.save(appContext, t.tripId, drawn)
    }

    /** Writes one event row; returns its id. */
    private suspend fun event(tripId: String, type: String, atMs: Long, payload: Map<String, Any?>): String {
        val id = UUID.randomUUID().toString()
        dao.insertEvent(EventEntity(id, tripId, type, atMs, EventCodec.toJson(payload)))
        return id
    }

    private fun latestFixMs(): Long? = latest?.time

    private fun online(): Boolean = runCatching {
        appContext.getSystemService(ConnectivityManager::class.java)?.activeNetwork != null
    }.getOrDefault(true)

    private fun battery(): Int? = runCatching {
        appContext.getSystemService(BatteryManager::class.java)
            ?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)?.takeIf { it in 0..100 }
    }.getOrNull()

    private fun LocationSampleEntity.fix() = StageSense.Fix(tMs, lat, lng, speedMps, accuracyM)

    private fun TripLegEntity.stageLeg() = StageSense.Leg(legIndex, mode, fromName, GeoPoint(fromLat, fromLng),
        toName, GeoPoint(toLat, toLng), startedAtMs, completedAtMs)

    companion object {
        const val SCHEDULED = "SCHEDULED"
        const val ACTIVE = "ACTIVE"
        const val PAUSED = "PAUSED"
        const val COMPLETED = "COMPLETED"
        const val ONLINE = "ONLINE"
        const val OFFLINE = "OFFLINE"

        private const val PREFS = "koode_trip_manager"
        private const val ANSWERED = "answered_stages"
        private const val DEFERRED = "deferred_expenses"
        /** Fixes this far back are read for a stop. */
        private const val STOP_WINDOW_MS = 20 * 60_000L
        /** This close to the destination counts as arrived. */
        private const val ARRIVAL_M = 150.0
        /** A silence this long between fixes is a dark gap. */
        private const val DARK_GAP_MS = 10 * 60_000L
        /** A switch whose pace began this long ago asks when it happened. */
        private const val LATE_SWITCH_MS = 3 * 60_000L
        /** Shorter stops raise no expense prompt. */
        private const val EXPENSE_STOP_MIN = 10L

        private fun digits(n: Int) = (1..n).joinToString("") { Random.nextInt(if (it == 1) 1 else 0, 10).toString() }
    }
}
