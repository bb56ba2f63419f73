#!/usr/bin/env python3
"""Stand-in for the app's API server, which can't be had here: a small HTTP server on 127.0.0.1
that answers the app's three requests from api_data.json beside it, read anew on every request so
that a tester's edits show at once.

  GET /user/info?code=CODE  the user stored under CODE, or 404 for an unknown code
  GET /update/interval      {"interval": N}
  GET /vip/list             the VIP plans

Run: python3 stubs/api_server.py [port]   (default 8900, where the api_url string resource points)
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "api_data.json")


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        with open(DATA, encoding="utf-8") as f:
            data = json.load(f)
        url = urlparse(self.path)
        if url.path == "/user/info":
            code = parse_qs(url.query).get("code", [""])[0]
            body = data["users"].get(code)
        elif url.path == "/update/interval":
            body = {"interval": data["interval"]}
        elif url.path == "/vip/list":
            body = data["plans"]
        else:
            body = None
        if body is None:
            self.send_error(404)
            return
        out = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(out)))
        self.end_headers()
        self.wfile.write(out)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8900
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
