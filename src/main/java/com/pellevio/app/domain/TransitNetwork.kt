/*
 * The fixed-route transit network (metro, water and rail lines) that StageSense and Changes match
 * fixes against: stations, the lines through them, the nearest station to a point, how far a point
 * lies off the lines, the fastest way between two stations and how a route splits into line runs.
 * It is read from a plain tab-separated file (the app ships assets/transit_network.tsv).
 */
package com.pellevio.app.domain

import com.pellevio.app.core.Geo
import java.util.PriorityQueue

/**
 * Stations and lines; a station served by several lines of one kind is one station.
 */
class TransitNetwork(val stations: List<Station>, val lines: List<Line>) {

    enum class Kind { METRO, WATER, RAIL }

    data class Station(val name: String, val point: GeoPoint, val kind: Kind)

    /** A line through [stations] (indexes into the network's stations), in running order. */
    data class Line(val name: String, val kind: Kind, val stations: List<Int>)

    /** The stations passed on a way between two stations, both ends included. */
    data class Path(val stations: List<Int>)

    /** A stretch of a route ridden on one line, from and to being station indexes. */
    data class Run(val from: Int, val to: Int, val line: Line)

    val isEmpty: Boolean get() = stations.isEmpty()

    /** The nearest station of [kind] within [radiusM] of [p], or null. */
    fun nearestStation(p: GeoPoint, kind: Kind, radiusM: Double): Int? = stations.indices
        .filter { stations[it].kind == kind }
        .map { it to Geo.haversineM(p, stations[it].point) }
        .filter { it.second <= radiusM }
        .minByOrNull { it.second }?.first

    /** Metres from [p] to the nearest line of [kind], or null when there is none. */
    fun offLineM(p: GeoPoint, kind: Kind): Double? = lines.filter { it.kind == kind }
        .flatMap { l -> if (l.stations.size == 1) listOf(l.stations[0] to l.stations[0]) else l.stations.zipWithNext() }
        .minOfOrNull { (a, b) -> Geo.segmentM(p, stations[a].point, stations[b].point) }

    /** The way between two stations with the least distance, a change of line counting [CHANGE_M]. */
    fun fastest(a: Int, b: Int): Path? {
        if (a == b) return Path(listOf(a))
        // Nodes are (line, position on it); a change of line at one station costs CHANGE_M.
        data class Node(val line: Int, val pos: Int)
        val at = HashMap<Int, MutableList<Node>>()
        lines.forEachIndexed { li, l -> l.stations.forEachIndexed { pos, s -> at.getOrPut(s) { ArrayList() }.add(Node(li, pos)) } }
        val dist = HashMap<Node, Double>(); val prev = HashMap<Node, Node>()
        val queue = PriorityQueue<Pair<Double, Node>>(compareBy { it.first })
        at[a].orEmpty().forEach { dist[it] = 0.0; queue.add(0.0 to it) }
        while (queue.isNotEmpty()) {
            val (d, n) = queue.poll()
            if (d > (dist[n] ?: Double.MAX_VALUE)) continue
            val line = lines[n.line].stations
            if (line[n.pos] == b) {
                val out = ArrayList<Int>()
                var cur: Node? = n
                while (cur != null) { val s = lines[cur.line].stations[cur.pos]; if (out.lastOrNull() != s) out.add(s); cur = prev[cur] }
                return Path(out.reversed())
            }
            val next = listOf(n.pos - 1, n.pos + 1).filter { it in line.indices }.map {
                Node(n.line, it) to Geo.haversineM(stations[line[n.pos]].point, stations[line[it]].point)
            } + at[line[n.pos]].orEmpty().filter { it != n }.map { it to CHANGE_M }
            for ((m, w) in next) if (d + w < (dist[m] ?: Double.MAX_VALUE)) {
                dist[m] = d + w; prev[m] = n; queue.add(d + w to m)
            }
        }
        return null
    }

    /** Splits a route of adjacent stations into the fewest runs on one line each. */
    fun runs(route: List<Int>): List<Run> {
        fun adjacent(l: Line, u: Int, v: Int) = l.stations.zipWithNext().any { it == u to v || it == v to u }
        val out = ArrayList<Run>()
        var i = 0
        while (i < route.lastIndex) {
            // The line that carries the route furthest from here.
            val best = lines.map { l ->
                var j = i
                while (j < route.lastIndex && adjacent(l, route[j], route[j + 1])) j++
                l to j
            }.maxByOrNull { it.second }
            if (best == null || best.second == i) { i++; continue }
            out.add(Run(route[i], route[best.second], best.first))
            i = best.second
        }
        return out
    }

    companion object {
        /** What a change of line at one station weighs, in metres of riding. */
        const val CHANGE_M = 2_000.0

        /** The network kind a transport mode rides on, or null for modes off any network. */
        fun kindOf(mode: String?): Kind? = when (TransportCatalog.profile(mode).key) {
            TransportCatalog.METRO.key -> Kind.METRO
            TransportCatalog.FERRY.key, TransportCatalog.SHIP.key -> Kind.WATER
            TransportCatalog.TRAIN.key -> Kind.RAIL
            else -> null
        }

        /** The name a station is shown by. */
        fun label(station: Station): String = station.name.trim()

        /**
         * Reads the tab-separated format: one row per stop `kind, line, station, lat, lng`, each
         * line's rows in running order; blank rows and rows starting with '#' are skipped.
         */
        fun parse(text: String): TransitNetwork {
            val stations = ArrayList<Station>()
            val byName = HashMap<Pair<Kind, String>, Int>()
            val stops = LinkedHashMap<Pair<Kind, String>, MutableList<Int>>()
            text.lineSequence().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { row ->
                val c = row.split('\t').map { it.trim() }
                val kind = Kind.valueOf(c[0])
                val s = byName.getOrPut(kind to c[2].lowercase()) {
                    stations.add(Station(c[2], GeoPoint(c[3].toDouble(), c[4].toDouble()), kind)); stations.lastIndex
                }
                stops.getOrPut(kind to c[1]) { ArrayList() }.add(s)
            }
            return TransitNetwork(stations, stops.map { (k, s) -> Line(k.second, k.first, s) })
        }
    }
}
