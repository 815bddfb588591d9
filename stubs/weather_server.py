#!/usr/bin/env python3
"""Stand-in for the weather data API, for trying the library here (standard library only).

python3 stubs/weather_server.py PORT APPKEY serves air/now, air/3d, air/5d, minutely/5m (the
tagged, length-prefixed line format) and city/lookup (JSON) under /v7/sdk/ on 127.0.0.1,
computing each reply from the request, the clock and cities.json beside this file.
"""
import datetime, gzip, hashlib, json, math, os, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

CITIES = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "cities.json")))
LEVELS = [(50, "Excellent"), (100, "Good"), (150, "Lightly polluted"), (200, "Moderately polluted"),
          (300, "Heavily polluted"), (math.inf, "Severely polluted")]
VALUES = ("pm10", "pm2p5", "no2", "so2", "co", "o3")


def field(value):
    text = "" if value is None else str(value)
    return "%02x%s" % (len(text), text)


def level(aqi):
    for i, (top, category) in enumerate(LEVELS):
        if aqi <= top:
            return str(i + 1), category


def sign(params, key):
    text = "&".join("%s=%s" % (k, v) for k, v in sorted(params.items()) if k != "sign" and v)
    return hashlib.md5((text + key).encode()).hexdigest()


def find(location):
    for city in CITIES:
        if location == city["id"] or location.lower() == city["name"].lower():
            return city
    try:
        lon, lat = (float(x) for x in location.split(","))
    except ValueError:
        return None
    distance, city = min((math.hypot(c["lon"] - lon, c["lat"] - lat), c) for c in CITIES)
    return city if distance <= 1 else None


def readings(item):
    return [item["aqi"]] + list(level(item["aqi"])) + [item["primary"]] + [item[v] for v in VALUES]


def reply(path, city, now):
    stamp = now.isoformat(timespec="minutes")
    lines = ["200", "B" + field(stamp) + field("http://127.0.0.1:%d/%s" % (PORT, city["id"]))]
    if path == "air/now":
        lines.append("N" + "".join(field(v) for v in [stamp] + readings(city["now"])))
        lines.append("NS" + "|".join("".join(field(v) for v in [stamp, s["name"], s["id"]] + readings(s))
                                     for s in city["stations"]))
    elif path in ("air/3d", "air/5d"):
        days = []
        for i, aqi in enumerate(city["forecast"][:int(path[4])]):
            date = (now + datetime.timedelta(days=i)).date().isoformat()
            primary = city["now"]["primary"] if aqi > 50 else "NA"
            days.append("".join(field(v) for v in [date, aqi] + list(level(aqi)) + [primary]))
        lines.append("F" + "|".join(days))
    else:
        start = now.replace(minute=now.minute - now.minute % 5, second=0, microsecond=0)
        wet = [i for i, p in enumerate(city["precip"]) if p > 0]
        if not wet:
            summary = "No precipitation within two hours"
        else:
            summary = "%s starts in %d minutes" % (city["precipType"].capitalize(), 5 * wet[0])
        lines.append("S" + field(summary))
        lines.append("P" + "|".join(field((start + datetime.timedelta(minutes=5 * i)).isoformat(timespec="minutes"))
                                    + field("%.2f" % p) + field(city["precipType"])
                                    for i, p in enumerate(city["precip"])))
    lines += ["RSstubs/cities.json", "RLlocal test data"]
    return "\n".join(lines)


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        params = dict(parse_qsl(url.query, keep_blank_values=True))
        path = url.path[len("/v7/sdk/"):] if url.path.startswith("/v7/sdk/") else None
        if path not in ("air/now", "air/3d", "air/5d", "minutely/5m", "city/lookup"):
            self.send_error(404)
            return
        location = params.get("location", "")
        city = find(location) if location else None
        if "sign" not in params or params["sign"] != sign(params, APPKEY):
            code = "401"
        elif not location:
            code = "400"
        elif city is None:
            code = "404"
        else:
            code = "200"
        if path == "city/lookup":
            found = [{k: str(city[k]) for k in ("id", "name", "lat", "lon")}] if code == "200" else []
            body = json.dumps({"code": code, "location": found})
        else:
            body = reply(path, city, datetime.datetime.now().astimezone()) if code == "200" else code
        data = body.encode()
        self.send_response(200)
        if params.get("gzip") == "y":
            data = gzip.compress(data)
            self.send_header("Content-Encoding", "gzip")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    PORT, APPKEY = int(sys.argv[1]), sys.argv[2]
    ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
