#!/usr/bin/env python3
"""Stand-in server for local runs and tests: it replaces the transit API, the reverse geocoding
service and the place search (Places) the app talks to. Every answer is computed from data.json
(a small made-up network: Riverton in Northland, Lakeview in Southland), the request and, for
realtime, the clock. Its paths and JSON follow what the app's ServerApi, MapUtils.geocoder and the
Places stand-in (stubs/java) ask for and read.

Usage:  python3 stubs/server/server.py [--port 8765]     (or env TALBENIA_SERVER_PORT; --port wins)
Listens on 127.0.0.1 only. Point the app at it with the system properties
  talbenia.api.url     = http://127.0.0.1:8765/api/mobapp/android/
  talbenia.geocode.url = http://127.0.0.1:8765/geocode/json
  talbenia.places.url  = http://127.0.0.1:8765/places/
Examples:
  curl 'http://127.0.0.1:8765/api/mobapp/android/getCities?locale=en'
  curl 'http://127.0.0.1:8765/api/mobapp/android/getOptimalRoutes?latA=55.733&lonA=37.6012&latB=55.7672&lonB=37.599&offset=0&locale=en'
  curl 'http://127.0.0.1:8765/geocode/json?latlng=55.733,37.6012&language=ru'
  curl 'http://127.0.0.1:8765/geocode/json?address=glass%20works&language=en'
  curl 'http://127.0.0.1:8765/places/autocomplete?input=oak&language=en'
"""
import datetime
import json
import math
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)

RAILWAY = {3, 5, 6, 7, 8}   # Constants.TransportTypes.isRailway
WALK_SPEED = 1.11           # m/s
NEAR_STOP = 1500            # m, walking to or from a stop
TRANSFER = 300              # m, walking between two stops at a transfer
WALK_ONLY = 3000            # m, a walk-only result is offered below this
PAGE = 3

COUNTRIES = {c["id"]: c for c in DATA["countries"]}
CITIES = {c["id"]: c for c in DATA["cities"]}
STOPS = {s["id"]: s for s in DATA["stops"]}
ROUTES = {r["id"]: r for r in DATA["routes"]}
ADDRESSES = {a["id"]: a for a in DATA["addresses"]}
PROFILE = {"name": "", "avatarId": 0, "fb": None, "vk": None}


class BadRequest(Exception):
    pass


def dist(lat1, lon1, lat2, lon2):
    """Great-circle distance in metres."""
    p1, p2 = math.radians(lat1), math.radians(lat2)
    a = (math.sin((p2 - p1) / 2) ** 2
         + math.cos(p1) * math.cos(p2) * math.sin(math.radians(lon2 - lon1) / 2) ** 2)
    return 2 * 6371000 * math.asin(math.sqrt(a))


def project(pt, path, cum):
    """Position (metres along path) of the point on path nearest to pt."""
    best, best_pos = None, 0.0
    kx = math.cos(math.radians(pt[0]))
    for i in range(len(path) - 1):
        (ay, ax), (by, bx) = path[i], path[i + 1]
        dx, dy = (bx - ax) * kx, by - ay
        ll = dx * dx + dy * dy
        t = 0.0 if ll == 0 else max(0.0, min(1.0, ((pt[1] - ax) * kx * dx + (pt[0] - ay) * dy) / ll))
        d = dist(pt[0], pt[1], ay + t * (by - ay), ax + t * (bx - ax))
        if best is None or d < best:
            best, best_pos = d, cum[i] + t * (cum[i + 1] - cum[i])
    return best_pos


def point_at(line, pos):
    path, cum = line["path"], line["cum"]
    for i in range(len(path) - 1):
        if pos <= cum[i + 1] or i == len(path) - 2:
            seg = cum[i + 1] - cum[i]
            t = 0.0 if seg == 0 else max(0.0, min(1.0, (pos - cum[i]) / seg))
            return [path[i][0] + t * (path[i + 1][0] - path[i][0]), path[i][1] + t * (path[i + 1][1] - path[i][1])]
    return list(path[0])


def sub_path(line, a, b):
    """Path coordinates between positions a < b."""
    pts = [point_at(line, a)] + [p for p, c in zip(line["path"], line["cum"]) if a < c < b] + [point_at(line, b)]
    return [{"lat": round(p[0], 6), "lon": round(p[1], 6)} for p in pts]


# Lines of all routes, with cumulative path lengths and each stop's position along the path.
LINES = {}
STOP_LINES = {}   # stop id -> [line ids] in route order
for r in sorted(DATA["routes"], key=lambda r: r["id"]):
    for ln in r["lines"]:
        cum = [0.0]
        for p, q in zip(ln["path"], ln["path"][1:]):
            cum.append(cum[-1] + dist(p[0], p[1], q[0], q[1]))
        ln.update(route=r, cum=cum)
        ln["pos"] = [project((STOPS[s]["lat"], STOPS[s]["lon"]), ln["path"], cum) for s in ln["stops"]]
        LINES[ln["id"]] = ln
        for s in ln["stops"]:
            STOP_LINES.setdefault(s, []).append(ln["id"])
# A stop takes its stop type and city from its first route.
for sid, s in STOPS.items():
    first = LINES[STOP_LINES[sid][0]]["route"] if sid in STOP_LINES else None
    s["typeId"] = (2 if first["typeId"] in RAILWAY else 1) if first else 1
    s["cityId"] = first["cityId"] if first else min(CITIES, key=lambda c: dist(s["lat"], s["lon"], CITIES[c]["lat"], CITIES[c]["lon"]))


def loc(v, lang):
    return v.get(lang) or v.get("en", "") if isinstance(v, dict) else v


def name_key(name):
    return (0, int(name), "") if name.isdigit() else (1, 0, name)


# ---- JSON shapes ----

def j_stop(s, lang):
    return {"id": s["id"], "name": loc(s["name"], lang), "lat": s["lat"], "lon": s["lon"], "typeId": s["typeId"]}


def j_city(c, lang):
    return {"id": c["id"], "name": loc(c["name"], lang), "lat": c["lat"], "lon": c["lon"], "zoom": c["zoom"],
            "countryName": loc(COUNTRIES[c["countryId"]]["name"], lang)}


def line_end(ln, lang):
    return loc(STOPS[ln["stops"][-1]]["name"], lang)


def j_route(r, lang):
    city = CITIES[r["cityId"]]
    first = r["lines"][0]
    return {"id": r["id"], "name": r["name"], "typeId": r["typeId"], "price": r["price"],
            "currency": COUNTRIES[city["countryId"]]["currency"],
            "workWeek": loc(r["workWeek"], lang), "workTime": loc(r["workTime"], lang),
            "workInterval": ("%d мин" if lang == "ru" else "%d min") % r["interval"],
            "cityName": loc(city["name"], lang),
            "path": " – ".join(loc(STOPS[s]["name"], lang) for s in first["stops"]),
            "company": loc(r["company"], lang), "note": loc(r["note"], lang), "ts": r["ts"],
            "lines": [{"directionId": ln["directionId"],
                       "coordinates": [{"lat": p[0], "lon": p[1]} for p in ln["path"]],
                       "stops": [j_stop(STOPS[s], lang) for s in ln["stops"]]} for ln in r["lines"]]}


# ---- parameters ----

def num(q, name, kind=float, default=None):
    v = q.get(name, [""])[0].strip()
    if v == "" and default is not None:
        return default
    try:
        return kind(v)
    except ValueError:
        raise BadRequest("missing or bad parameter '%s'" % name)


def text(q, name):
    v = q.get(name, [""])[0]
    if v == "":
        raise BadRequest("missing parameter '%s'" % name)
    return v


def stop_param(q):
    sid = num(q, "id", int)
    if sid not in STOPS:
        raise BadRequest("unknown stop id %d" % sid)
    return STOPS[sid]


# ---- transit API ----

def get_cities(q, lang):
    return [{"countryId": c["id"], "countryName": loc(c["name"], lang), "currency": c["currency"],
             "cities": [j_city(ci, lang) for ci in DATA["cities"] if ci["countryId"] == c["id"]]}
            for c in DATA["countries"]]


def get_city(q, lang):
    lat, lon = num(q, "lat"), num(q, "lon")
    return j_city(min(DATA["cities"], key=lambda c: dist(lat, lon, c["lat"], c["lon"])), lang)


def get_catalog(q, lang):
    cid = num(q, "cityId", int)
    if cid not in CITIES:
        raise BadRequest("unknown city id %d" % cid)
    groups = {}
    for r in DATA["routes"]:
        if r["cityId"] == cid:
            groups.setdefault(r["typeId"], []).append(r)
    return [{"transportTypeId": t,
             "routes": [{"id": r["id"], "name": r["name"]} for r in sorted(groups[t], key=lambda r: name_key(r["name"]))]}
            for t in sorted(groups)]


def get_route(q, lang):
    rid = num(q, "id", int)
    if rid not in ROUTES:
        raise BadRequest("unknown route id %d" % rid)
    return j_route(ROUTES[rid], lang)


def seconds_since_midnight_utc():
    now = datetime.datetime.now(datetime.timezone.utc)
    return now.hour * 3600 + now.minute * 60 + now.second + now.microsecond / 1e6


def realtime(s):
    """Next 2 vehicles of every line through stop s: they leave the line's first stop every interval
    minutes since midnight UTC and move along the path at the route's speed."""
    t = seconds_since_midnight_utc()
    out = []
    for lid in STOP_LINES.get(s["id"], []):
        ln = LINES[lid]
        r = ln["route"]
        period, v = r["interval"] * 60, r["speed"] / 3.6
        start = ln["pos"][0]
        travel = (ln["pos"][ln["stops"].index(s["id"])] - start) / v   # first stop -> this stop
        k = math.floor((t - travel) / period) + 1                      # first vehicle not yet there
        marks = []
        for n in (k, k + 1):
            dep = n * period
            p = point_at(ln, start + max(0.0, t - dep) * v)
            marks.append({"lat": round(p[0], 6), "lon": round(p[1], 6),
                          "seconds": int(round(dep + travel - t)), "typeId": r["typeId"]})
        out.append({"lineId": lid, "transports": marks})
    return out


def get_realtime_stop(q, lang):
    return realtime(stop_param(q))


def get_stop(q, lang):
    s = stop_param(q)
    groups = {}
    for lid in STOP_LINES.get(s["id"], []):
        ln = LINES[lid]
        r = ln["route"]
        groups.setdefault(r["typeId"], []).append(
            {"id": r["id"], "lineId": lid, "name": r["name"], "direction": line_end(ln, lang)})
    info = j_stop(s, lang)
    info.update(address=loc(s["address"], lang),
                routes=[{"transportTypeId": t, "items": groups[t]} for t in sorted(groups)],
                realtime=realtime(s))
    return info


def get_stops_in_bounds(q, lang):
    a, b, c, d = num(q, "minLat"), num(q, "minLon"), num(q, "maxLat"), num(q, "maxLon")
    return [j_stop(s, lang) for s in DATA["stops"] if a <= s["lat"] <= c and b <= s["lon"] <= d]


def ride(ln, i, j):
    """(seconds, metres) of riding line ln from stop index i to j, with the wait of interval/2."""
    r = ln["route"]
    d = ln["pos"][j] - ln["pos"][i]
    return r["interval"] * 30 + d / (r["speed"] / 3.6), d


def segment(ln, i, j, lang):
    r = ln["route"]
    return {"stops": [j_stop(STOPS[s], lang) for s in ln["stops"][i:j + 1]],
            "coordinates": sub_path(ln, ln["pos"][i], ln["pos"][j]),
            "destination": line_end(ln, lang),
            "route": {"id": r["id"], "typeId": r["typeId"], "name": r["name"]}}


def get_optimal_routes(q, lang):
    la, oa, lb, ob = num(q, "latA"), num(q, "lonA"), num(q, "latB"), num(q, "lonB")
    offset = num(q, "offset", int, 0)
    raw = q.get("transportTypes", [""])[0].strip()
    try:
        types = {int(x) for x in raw.split(",") if x.strip()} if raw else None
    except ValueError:
        raise BadRequest("bad parameter 'transportTypes'")
    if offset < 0:
        raise BadRequest("bad parameter 'offset'")
    near_a = {sid: d for sid, s in STOPS.items() for d in [dist(la, oa, s["lat"], s["lon"])] if d <= NEAR_STOP}
    near_b = {sid: d for sid, s in STOPS.items() for d in [dist(lb, ob, s["lat"], s["lon"])] if d <= NEAR_STOP}
    lines = [ln for ln in LINES.values() if types is None or ln["route"]["typeId"] in types]
    at_stop = {}   # stop id -> [(line, index)] of usable lines
    for ln in lines:
        for idx, sid in enumerate(ln["stops"]):
            at_stop.setdefault(sid, []).append((ln, idx))
    best = {}      # tuple of route ids -> (time, distance, [(line, i, j)])

    def offer(legs, walk):
        t, d = walk / WALK_SPEED, walk
        for ln, i, j in legs:
            rt, rd = ride(ln, i, j)
            t, d = t + rt, d + rd
        key = tuple(ln["route"]["id"] for ln, _, _ in legs)
        if key not in best or t < best[key][0]:
            best[key] = (t, d, legs)

    for ln in lines:
        st = ln["stops"]
        for i in range(len(st)):
            if st[i] not in near_a:
                continue
            for k in range(i + 1, len(st)):
                if st[k] in near_b:   # one ride
                    offer([(ln, i, k)], near_a[st[i]] + near_b[st[k]])
                sk = STOPS[st[k]]
                for sid, s in STOPS.items():   # transfer to another route at or near stop k
                    walk = dist(sk["lat"], sk["lon"], s["lat"], s["lon"])
                    if walk > TRANSFER:
                        continue
                    for ln2, m in at_stop.get(sid, []):
                        if ln2["route"]["id"] == ln["route"]["id"]:
                            continue
                        for j in range(m + 1, len(ln2["stops"])):
                            if ln2["stops"][j] in near_b:
                                offer([(ln, i, k), (ln2, m, j)], near_a[st[i]] + walk + near_b[ln2["stops"][j]])
    # A transfer is dropped when one of its two routes alone is at least as fast.
    results = [{"segments": [segment(ln, i, j, lang) for ln, i, j in legs], "time": int(round(t)), "distance": int(round(d))}
               for key, (t, d, legs) in best.items()
               if len(key) == 1 or not any(best.get((rid,), (math.inf,))[0] <= t for rid in key)]
    straight = dist(la, oa, lb, ob)
    if straight < WALK_ONLY:
        results.append({"segments": [], "time": int(round(straight / WALK_SPEED)), "distance": int(round(straight))})
    results.sort(key=lambda x: x["time"])
    return {"resultCount": len(results), "optimalRoutes": results[PAGE * offset:PAGE * offset + PAGE]}


def has_news(q, lang):
    return DATA["newsVersion"] > num(q, "version", int)


def update_user_social_account(q, lang):
    network, action = text(q, "network"), text(q, "action")
    if network not in ("fb", "vk") or action not in ("connect", "disconnect"):
        raise BadRequest("bad parameter 'network' or 'action'")
    PROFILE["name"] = q.get("name", [PROFILE["name"]])[0]
    PROFILE[network] = text(q, "socialId") if action == "connect" else None
    return True


def save_user_profile(q, lang):
    PROFILE.update(name=q.get("name", [""])[0], avatarId=num(q, "avatarId", int))
    return True


API = {"getCities": get_cities, "getCity": get_city, "getCatalog": get_catalog, "getRoute": get_route,
       "getStop": get_stop, "getRealtimeStop": get_realtime_stop, "getStopsInBounds": get_stops_in_bounds,
       "getOptimalRoutes": get_optimal_routes, "hasNews": has_news,
       "updateUserSocialAccount": update_user_social_account, "saveUserProfile": save_user_profile,
       "getUserProfile": lambda q, lang: dict(PROFILE)}


# ---- geocoding and place search ----

def address_label(a, lang):
    return "%s %s" % (loc(a["street"], lang), a["number"])


def city_country(city_id, lang):
    c = CITIES[city_id]
    return "%s, %s" % (loc(c["name"], lang), loc(COUNTRIES[c["countryId"]]["name"], lang))


def named(lang):
    """(place id, name, address or stop) of every address and stop, as place search and geocoding match them."""
    items = [("addr-%d" % a["id"], address_label(a, lang), a) for a in DATA["addresses"]]
    return items + [("stop-%d" % s["id"], loc(s["name"], lang), s) for s in DATA["stops"]]


def geo_result(o, label, lang, components=()):
    city = loc(CITIES[o["cityId"]]["name"], lang)
    return {"formatted_address": "%s, %s" % (label, city_country(o["cityId"], lang)),
            "address_components": list(components) + [{"long_name": city, "types": ["locality", "political"]}],
            "geometry": {"location": {"lat": o["lat"], "lng": o["lon"]}}}


def geocode(q, lang):
    """Reverse (latlng=lat,lon: the nearest address within 2 km) or forward (address=text: the
    addresses and stops whose name holds the text, ignoring case)."""
    if "address" in q:
        needle = q["address"][0].strip().lower()
        found = [geo_result(o, name, lang) for pid, name, o in named(lang) if needle and needle in name.lower()]
        return {"status": "OK" if found else "ZERO_RESULTS", "results": found}
    try:
        lat, lon = (float(x) for x in q.get("latlng", [""])[0].split(","))
    except ValueError:
        return {"status": "INVALID_REQUEST", "results": []}
    a = min(DATA["addresses"], key=lambda a: dist(lat, lon, a["lat"], a["lon"]))
    if dist(lat, lon, a["lat"], a["lon"]) > 2000:
        return {"status": "ZERO_RESULTS", "results": []}
    street = loc(a["street"], lang)
    return {"status": "OK", "results": [geo_result(a, address_label(a, lang), lang, [
        {"long_name": a["number"], "short_name": a["number"], "types": ["street_number"]},
        {"long_name": street, "short_name": street, "types": ["route"]}])]}


def places(kind, q, lang):
    items = named(lang)
    if kind == "autocomplete":
        needle = q.get("input", [""])[0].lower()
        return {"status": "OK", "predictions": [
            {"place_id": pid, "primary_text": name, "secondary_text": city_country(o["cityId"], lang)}
            for pid, name, o in items if needle in name.lower()][:5]}
    if kind == "details":
        pid = q.get("placeid", [""])[0]
        for p, name, o in items:
            if p == pid:
                return {"status": "OK", "result": {"place_id": p, "name": name, "lat": o["lat"], "lng": o["lon"]}}
        return {"status": "NOT_FOUND"}
    return None


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        q = parse_qs(url.query, keep_blank_values=True)
        parts = url.path.strip("/").split("/")
        code = 200
        if url.path.startswith("/api/mobapp/android/"):
            lang = "ru" if q.get("locale", ["en"])[0] == "ru" else "en"
            fn = API.get(parts[-1])
            try:
                if fn is None:
                    raise BadRequest("unknown method '%s'" % parts[-1])
                body = {"success": True, "data": fn(q, lang), "error": None}
            except BadRequest as e:
                body = {"success": False, "data": None, "error": str(e)}
        else:
            lang = "ru" if q.get("language", ["en"])[0] == "ru" else "en"
            if url.path == "/geocode/json":
                body = geocode(q, lang)
            elif len(parts) == 2 and parts[0] == "places":
                body = places(parts[1], q, lang)
            else:
                body = None
            if body is None:
                code, body = 404, {"success": False, "data": None, "error": "not found"}
        raw = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)


def main():
    port = int(os.environ.get("TALBENIA_SERVER_PORT") or 8765)
    args = sys.argv[1:]
    if "--port" in args:
        port = int(args[args.index("--port") + 1])
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    sys.stderr.write("stand-in server on http://127.0.0.1:%d/\n" % port)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
