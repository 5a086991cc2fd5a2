#!/usr/bin/env python3
"""Stand-in for the trip-sharing cloud, for this machine only (127.0.0.1): the app's TripCloud talks to it.

It keeps journeys in memory by access key (meta, live state, events, expiry), the follow requests
(pending / approved / denied, by token), wakes the realtime listeners when the broadcast endpoint is
POSTed, tells the server time and builds the verified report, a one-page PDF, from a journey's stored
meta and events. Every request must carry the `apikey` header (--key, default: the app's dev key).

    python3 stubs/cloud/server.py [--port 8791] [--key pellevio-local-dev-key]
"""
import argparse, json, re, secrets, threading, time
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

journeys = {}   # accessKey -> {"meta", "state", "events": {eventId: event}, "expiresAt", "code", "passcode"}
requests = {}   # token -> {"accessKey", "name", "status"}
topics = {}     # topic -> number of broadcasts so far
lock = threading.Condition()
WAIT_S = 20


def now_ms():
    return int(time.time() * 1000)


def journey(key):
    return journeys.setdefault(key, {"meta": None, "state": None, "events": {}, "expiresAt": None,
                                     "code": None, "passcode": None})


def by_code(code):
    return next((k for k, j in journeys.items() if j["code"] == code), None)


def pdf(meta, events):
    """A plain one-page PDF (Helvetica, A4) listing the journey and its timeline."""
    def line(t):
        t = t.encode("latin-1", "replace").decode("latin-1")
        return "(" + t.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj T*"
    meta = meta or {}
    rows = ["Verified journey report", "",
            f"From: {meta.get('originName', '?')}   To: {meta.get('destName', '?')}",
            f"Mode: {meta.get('transportMode', '?')}", f"Built: {stamp(now_ms())} UTC", "", "Timeline:"]
    rows += [f"{stamp(e.get('eventTimeMs', 0))}  {e.get('type', '?')}" for e in events][:60]
    text = "BT /F1 11 Tf 14 TL 50 800 Td " + " ".join(line(r) for r in rows) + " ET"
    objs = ["<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
            " /Resources << /Font << /F1 5 0 R >> >> >>",
            f"<< /Length {len(text.encode('latin-1'))} >>\nstream\n{text}\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"]
    out, offsets = b"%PDF-1.4\n", []
    for i, o in enumerate(objs, 1):
        offsets.append(len(out))
        out += f"{i} 0 obj\n{o}\nendobj\n".encode("latin-1")
    xref = len(out)
    out += f"xref\n0 {len(objs) + 1}\n0000000000 65535 f \n".encode()
    out += "".join(f"{o:010d} 00000 n \n" for o in offsets).encode()
    out += f"trailer\n<< /Size {len(objs) + 1} /Root 1 0 R >>\nstartxref\n{xref}\n%%EOF\n".encode()
    return out


def stamp(ms):
    return datetime.fromtimestamp(ms / 1000, timezone.utc).strftime("%Y-%m-%d %H:%M")


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, *args):
        pass

    def reply(self, code, body=None, kind="application/json"):
        data = body if isinstance(body, bytes) else json.dumps(body if body is not None else {}).encode()
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def body(self):
        return self.sent

    def handle_any(self, method):
        n = int(self.headers.get("Content-Length") or 0)   # read first, so the connection stays usable
        self.sent = json.loads(self.rfile.read(n)) if n else {}
        if self.headers.get("apikey") != KEY:
            return self.reply(401, {"error": "bad apikey"})
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        for pattern, handler in ROUTES:
            m = re.fullmatch(pattern, f"{method} {url.path}")
            if m:
                with lock:
                    return handler(self, q, *m.groups())
        self.reply(404, {"error": "no such endpoint"})

    def do_GET(self):
        self.handle_any("GET")

    def do_PUT(self):
        self.handle_any("PUT")

    def do_POST(self):
        self.handle_any("POST")

    def do_DELETE(self):
        self.handle_any("DELETE")


def put_meta(h, q, key):
    b, j = h.body(), journey(key)
    j.update(meta=b.get("meta") or {}, code=b.get("code"), passcode=b.get("passcode"))
    h.reply(200)


def put_state(h, q, key):
    journey(key)["state"] = dict(h.body(), serverUpdatedAt=now_ms())
    h.reply(200)


def post_events(h, q, key):
    events, added = journey(key)["events"], 0
    for e in h.body().get("events", []):
        if e.get("eventId") and e["eventId"] not in events:
            events[e["eventId"]], added = e, added + 1
            if e.get("type") == "TRIP_COMPLETED":   # the journey ended: its verified report is ready
                events["report-" + key] = {"eventId": "report-" + key, "type": "JOURNEY_REPORT_AVAILABLE",
                                           "eventTimeMs": now_ms()}
    h.reply(200, {"added": added})


def read(part):
    def get(h, q, key):
        j = journeys.get(key)
        if j is None or (part != "events" and j[part] is None):
            return h.reply(404, {"error": "no such journey"})
        if part == "events":
            return h.reply(200, {"events": sorted(j["events"].values(), key=lambda e: e.get("eventTimeMs", 0))})
        h.reply(200, dict(j[part], expiresAt=j["expiresAt"]) if part == "meta" else j[part])
    return get


def put_expiry(h, q, key):
    journey(key)["expiresAt"] = h.body().get("expiresAt")
    h.reply(200)


def join(h, q):
    b = h.body()
    key = by_code(b.get("code"))
    if key is None or journeys[key]["passcode"] != b.get("passcode"):
        return h.reply(404, {"error": "no journey with this code and passcode"})
    requests[secrets.token_hex(12)] = {"accessKey": key, "name": b.get("name") or "", "status": "approved"}
    h.reply(200, {"accessKey": key})


def ask(h, q):
    b = h.body()
    key = by_code(b.get("code"))
    if key is None:
        return h.reply(404, {"error": "no journey with this code"})
    token = secrets.token_hex(12)
    requests[token] = {"accessKey": key, "name": b.get("name") or "", "status": "pending"}
    h.reply(200, {"token": token})


def request_status(h, q, token):
    r = requests.get(token)
    if r is None:
        return h.reply(404, {"error": "no such request"})
    h.reply(200, {"status": r["status"], "accessKey": r["accessKey"] if r["status"] == "approved" else None})


def cancel(h, q, token):
    requests.pop(token, None)
    h.reply(200)


def list_requests(h, q, key):
    h.reply(200, {"requests": [{"token": t, "name": r["name"], "status": r["status"]}
                               for t, r in requests.items() if r["accessKey"] == key]})


def approve(h, q, key, token):
    r = requests.get(token)
    if r is None or r["accessKey"] != key:
        return h.reply(404, {"error": "no such request"})
    r["status"] = "approved" if h.body().get("approved") else "denied"
    h.reply(200)


def report_url(h, q, key):
    if key not in journeys:
        return h.reply(404, {"error": "no such journey"})
    h.reply(200, {"url": f"http://{h.headers.get('Host')}/v1/journeys/{key}/report.pdf"})


def report(h, q, key):
    j = journeys.get(key)
    if j is None:
        return h.reply(404, {"error": "no such journey"})
    events = sorted(j["events"].values(), key=lambda e: e.get("eventTimeMs", 0))
    h.reply(200, pdf(j["meta"], events), "application/pdf")


def broadcast(h, q):
    for m in h.body().get("messages", []):
        topics[m.get("topic")] = topics.get(m.get("topic"), 0) + 1
    lock.notify_all()
    h.reply(202)


def wait(h, q):
    """Long poll: answers the topic's broadcast count once it passes `after` (at once when after < 0)."""
    topic, after = q.get("topic"), int(q.get("after", -1))
    lock.wait_for(lambda: after < 0 or topics.get(topic, 0) > after, timeout=WAIT_S)
    h.reply(200, {"seq": topics.get(topic, 0)})


K = r"/v1/journeys/([^/]+)"
ROUTES = [
    (rf"PUT {K}/meta", put_meta), (rf"GET {K}/meta", read("meta")),
    (rf"PUT {K}/state", put_state), (rf"GET {K}/state", read("state")),
    (rf"POST {K}/events", post_events), (rf"GET {K}/events", read("events")),
    (rf"PUT {K}/expiry", put_expiry),
    (rf"GET {K}/requests", list_requests), (rf"PUT {K}/requests/([^/]+)", approve),
    (rf"GET {K}/report", report_url), (rf"GET {K}/report\.pdf", report),
    (r"POST /v1/join", join), (r"POST /v1/requests", ask),
    (r"GET /v1/requests/([^/]+)", request_status), (r"DELETE /v1/requests/([^/]+)", cancel),
    (r"GET /v1/time", lambda h, q: h.reply(200, {"now": now_ms()})),
    (r"POST /realtime/v1/api/broadcast", broadcast), (r"GET /realtime/v1/wait", wait),
]

if __name__ == "__main__":
    p = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    p.add_argument("--port", type=int, default=8791)
    p.add_argument("--key", default="pellevio-local-dev-key")
    a = p.parse_args()
    KEY = a.key
    server = ThreadingHTTPServer(("127.0.0.1", a.port), Handler)
    print(f"cloud stub ready on http://127.0.0.1:{a.port}", flush=True)
    server.serve_forever()
