#!/usr/bin/env python3
"""Router stub: a stand-in, on this machine, for the OSRM road router and a place search.

It knows no roads. /route/v1/{profile}/{lng,lat;lng,lat...} answers with a great-circle line through
the points (a vertex about every 100 m), its haversine length and a duration from a speed per profile;
/match/v1/{profile}/{lng,lat;...} answers with the given fixes as the one matching; /search?q=TEXT
[&lat=&lng=] lists the places in places.tsv whose name or detail holds TEXT (any case), nearest first
when a point is given. Python 3 standard library only.

    python3 stubs/router/server.py [--port 8781]    (--port 0 picks a free port; the ready line names it)
"""
import argparse, json, math, os
from http.server import HTTPServer, BaseHTTPRequestHandler
from urllib.parse import urlsplit, parse_qs

EARTH_M = 6371008.8
SPEED_MPS = {"driving": 30 / 3.6, "car": 30 / 3.6, "cycling": 15 / 3.6, "bike": 15 / 3.6,
             "walking": 5 / 3.6, "foot": 5 / 3.6}
PLACES = os.path.join(os.path.dirname(os.path.abspath(__file__)), "places.tsv")


def haversine(a, b):
    """Metres between two (lat, lng) points."""
    la1, lo1, la2, lo2 = map(math.radians, (*a, *b))
    h = math.sin((la2 - la1) / 2) ** 2 + math.cos(la1) * math.cos(la2) * math.sin((lo2 - lo1) / 2) ** 2
    return 2 * EARTH_M * math.asin(math.sqrt(min(1.0, h)))


def slerp(a, b, t):
    """The point a fraction t of the way from a to b along the great circle."""
    d = haversine(a, b) / EARTH_M
    if d == 0:
        return a
    la1, lo1, la2, lo2 = map(math.radians, (*a, *b))
    k1, k2 = math.sin((1 - t) * d) / math.sin(d), math.sin(t * d) / math.sin(d)
    x = k1 * math.cos(la1) * math.cos(lo1) + k2 * math.cos(la2) * math.cos(lo2)
    y = k1 * math.cos(la1) * math.sin(lo1) + k2 * math.cos(la2) * math.sin(lo2)
    z = k1 * math.sin(la1) + k2 * math.sin(la2)
    return math.degrees(math.atan2(z, math.hypot(x, y))), math.degrees(math.atan2(y, x))


def encode(points):
    """Encoded polyline, precision 5."""
    out, last = [], (0, 0)
    for lat, lng in points:
        cur = (round(lat * 1e5), round(lng * 1e5))
        for v in (cur[0] - last[0], cur[1] - last[1]):
            v = ~(v << 1) if v < 0 else v << 1
            while v >= 0x20:
                out.append(chr((0x20 | (v & 0x1f)) + 63))
                v >>= 5
            out.append(chr(v + 63))
        last = cur
    return "".join(out)


def coords(text):
    """(lat, lng) points from OSRM's "lng,lat;lng,lat" form."""
    return [(float(p.split(",")[1]), float(p.split(",")[0])) for p in text.split(";")]


def route(profile, pts):
    line = [pts[0]]
    for a, b in zip(pts, pts[1:]):
        n = max(1, math.ceil(haversine(a, b) / 100))
        line += [slerp(a, b, i / n) for i in range(1, n + 1)]
    dist = sum(haversine(a, b) for a, b in zip(pts, pts[1:]))
    dur = dist / SPEED_MPS.get(profile, SPEED_MPS["driving"])
    return {"code": "Ok", "routes": [{"geometry": encode(line), "distance": round(dist, 1),
                                      "duration": round(dur, 1), "weight": round(dur, 1), "legs": []}],
            "waypoints": [{"location": [lng, lat], "name": ""} for lat, lng in pts]}


def match(profile, pts):
    dist = sum(haversine(a, b) for a, b in zip(pts, pts[1:]))
    dur = dist / SPEED_MPS.get(profile, SPEED_MPS["driving"])
    return {"code": "Ok", "matchings": [{"geometry": encode(pts), "confidence": 0.9,
                                         "distance": round(dist, 1), "duration": round(dur, 1)}],
            "tracepoints": [{"location": [lng, lat], "name": "", "matchings_index": 0, "waypoint_index": i}
                            for i, (lat, lng) in enumerate(pts)]}


def search(query, near):
    q = query.strip().lower()
    found = []
    with open(PLACES, encoding="utf-8") as f:
        for line in f:
            if line.startswith("#") or not line.strip():
                continue
            name, lat, lng, detail = line.rstrip("\n").split("\t")
            if q and (q in name.lower() or q in detail.lower()):
                found.append({"name": name, "lat": float(lat), "lng": float(lng), "detail": detail})
    if near:
        found.sort(key=lambda p: haversine(near, (p["lat"], p["lng"])))
    return found[:10]


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        parts = url.path.strip("/").split("/")
        args = {k: v[0] for k, v in parse_qs(url.query).items()}
        try:
            if len(parts) == 4 and parts[0] in ("route", "match") and parts[1] == "v1":
                pts = coords(parts[3])
                if len(pts) < 2:
                    raise ValueError("two points at least")
                body = (route if parts[0] == "route" else match)(parts[2], pts)
            elif parts == ["search"]:
                near = (float(args["lat"]), float(args["lng"])) if "lat" in args and "lng" in args else None
                body = search(args.get("q", ""), near)
            else:
                return self.reply(404, {"code": "NotFound", "message": url.path})
        except (ValueError, IndexError) as e:
            return self.reply(400, {"code": "InvalidQuery", "message": str(e)})
        self.reply(200, body)

    def reply(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):
        pass


def main():
    ap = argparse.ArgumentParser(description="Router stub (OSRM-style route/match and a place search).")
    ap.add_argument("--port", type=int, default=8781)
    server = HTTPServer(("127.0.0.1", ap.parse_args().port), Handler)
    print(f"router stub ready on http://127.0.0.1:{server.server_port}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
