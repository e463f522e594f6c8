#!/usr/bin/env python3
"""Stand-in for the two servers the app reads, which can't be had here: the podcast host's API v2
(PodcastListActivity, PodcastActivity, PodcastEpisode) and the station's WordPress posts feed
(SchedulingActivity, tablet HomeActivity). Every answer is built from data.json beside this file.

Start: python3 stubs/server.py [port]   (default 8765, on localhost)
  GET /api/v2/podcasts/?token=T                      the catalogue
  GET /api/v2/podcasts/<id>?token=T                  one podcast's header
  GET /api/v2/podcasts/<id>/episodes/?token=T        its episodes
  GET /api/v2/podcasts/<id>/episodes/<ep>?token=T    one episode
  GET /wp-json/wp/v2/posts                           the schedule feed
  GET /                                              the station's site
A missing or wrong token answers 401, an unknown id 404, in the HTTP status and the body's "status".
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")
API = "/api/v2/podcasts/"


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        with open(DATA, encoding="utf-8") as f:
            data = json.load(f)
        url = urlparse(self.path)
        base = "http://%s:%d" % (self.server.server_name, self.server.server_port)
        if url.path == "/":
            self.send(200, "<html><body><h1>Raíces Radio</h1></body></html>", "text/html")
        elif url.path == "/wp-json/wp/v2/posts":
            self.send(200, [post(p, base) for p in data["schedule"]])
        elif url.path.startswith(API):
            token = parse_qs(url.query).get("token", [""])[0]
            if not token or token != data["token"]:
                self.send(401, {"status": 401, "message": "invalid token"})
            else:
                status, body = podcasts(data["podcasts"], url.path[len(API):].strip("/").split("/"), base)
                self.send(status, {"status": status, "data": body})
        else:
            self.send(404, {"status": 404})

    def send(self, status, body, content_type="application/json"):
        raw = (body if isinstance(body, str) else json.dumps(body)).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type + "; charset=utf-8")
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)


def post(p, base):
    """A feed post in the WordPress shape the app reads; a post without an image has a null featured image."""
    image = {"media_details": {"sizes": {"thumbnail": {"source_url": base + p["image"]}}}} if "image" in p else None
    return {"categories": p["days"], "excerpt": {"rendered": p["hour"]}, "title": {"rendered": p["title"]},
            "better_featured_image": image}


def podcasts(catalogue, parts, base):
    """Answers the API path below /api/v2/podcasts/: (status, data)."""
    if parts == [""]:
        return 200, {"podcast_list": {str(p["id"]): p["title"] for p in catalogue}}
    podcast = next((p for p in catalogue if str(p["id"]) == parts[0]), None)
    if podcast is None:
        return 404, None
    if len(parts) == 1:
        return 200, {"title": podcast["title"], "description": podcast["description"], "image": base + podcast["image"]}
    if parts[1] != "episodes" or len(parts) > 3:
        return 404, None
    if len(parts) == 2:
        return 200, [{"id": e["id"], "post_title": e["title"], "created_at": e["created_at"],
                      "post_date": e["created_at"]} for e in podcast["episodes"]]
    episode = next((e for e in podcast["episodes"] if str(e["id"]) == parts[2]), None)
    if episode is None:
        return 404, None
    return 200, {"post_title": episode["title"], "post_content": episode["content"],
                 "episode_image": episode["image"], "file": {"file_path": base + episode["audio"]}}


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    ThreadingHTTPServer(("localhost", port), Handler).serve_forever()
