#!/usr/bin/env python3
"""STAND-IN for development and tries: plays both the maker's site (panel) and an Xtream-style
IPTV server on 127.0.0.1, computing every answer from dados.json beside it.
Usage: python3 stubs/servidor.py [port]  (default 8765, the app's endereco_site)."""
import base64, json, os, sys, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse, parse_qs

PASTA = os.path.dirname(os.path.abspath(__file__))
PORTA = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
EU = f"http://127.0.0.1:{PORTA}"
DADOS = json.load(open(os.path.join(PASTA, "dados.json"), encoding="utf-8"))
ENVIADOS = os.path.join(PASTA, "enviados.json")
b64 = lambda s: base64.b64encode(s.encode()).decode()


def episodios(serie):
    # ids: serie * 100 + temporada * 10 + número do episódio
    return {t: [{"id": str(serie["series_id"] * 100 + int(t) * 10 + n), "episode_num": n, "title": titulo,
                 "season": int(t), "container_extension": "mp4"} for n, titulo in enumerate(nomes, 1)]
            for t, nomes in serie["temporadas"].items()}


def filtrar(lista, q):
    cat = q.get("category_id")
    return [{k: v for k, v in i.items() if k != "temporadas"} for i in lista if not cat or i["category_id"] == cat]


def api(q):
    if {"usuario": q.get("username"), "senha": q.get("password")} not in DADOS["usuarios"]:
        return {"user_info": {"auth": 0}}
    acao = q.get("action")
    if acao is None:
        return {"user_info": {"auth": 1, "username": q["username"], "status": "Active"}}
    listas = {"get_live_categories": DADOS["live_categorias"], "get_vod_categories": DADOS["vod_categorias"],
              "get_series_categories": DADOS["series_categorias"]}
    if acao in listas:
        return listas[acao]
    if acao == "get_live_streams":
        return [dict(c, stream_type="live", stream_icon=f"{EU}/logo/{c['stream_id']}.png") for c in filtrar(DADOS["canais"], q)]
    if acao == "get_vod_streams":
        return filtrar(DADOS["filmes"], q)
    if acao == "get_series":
        return filtrar(DADOS["series"], q)
    if acao == "get_series_info":
        serie = next(s for s in DADOS["series"] if str(s["series_id"]) == q.get("series_id"))
        return {"info": {"name": serie["name"]}, "episodes": episodios(serie)}
    if acao == "get_short_epg":
        agora = int(time.time())
        return {"epg_listings": [{"title": b64(t), "description": b64(d), "start_timestamp": str(agora + i * 60),
                                  "stop_timestamp": str(agora + f * 60)} for t, d, i, f in DADOS["epg"].get(q.get("stream_id"), [])]}
    return None


def stream(partes):
    tipo, u, p, arquivo = partes
    if {"usuario": u, "senha": p} not in DADOS["usuarios"]:
        return None
    ident, ext = arquivo.rsplit(".", 1)
    ids = {"live": [str(c["stream_id"]) for c in DADOS["canais"]], "movie": [str(f["stream_id"]) for f in DADOS["filmes"]],
           "series": [e["id"] for s in DADOS["series"] for t in episodios(s).values() for e in t]}[tipo]
    if ident not in ids:
        return None
    if ext == "m3u8":
        return f"#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\n/{tipo}/{u}/{p}/{ident}.ts\n".encode()
    return bytes(188 * 64)


class Tratador(BaseHTTPRequestHandler):
    def responder(self, corpo, tipo="application/json"):
        if corpo is None:
            return self.send_error(404)
        if not isinstance(corpo, bytes):
            corpo = json.dumps(corpo, ensure_ascii=False).replace("{self}", EU).encode()
        self.send_response(200)
        self.send_header("Content-Type", tipo)
        self.send_header("Content-Length", str(len(corpo)))
        self.end_headers()
        self.wfile.write(corpo)

    def do_GET(self):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        partes = url.path.strip("/").split("/")
        if url.path == "/grupos":
            self.responder(DADOS["grupos"])
        elif url.path == "/catalogo":
            self.responder(json.load(open(ENVIADOS)) if os.path.exists(ENVIADOS) else [])
        elif url.path == "/player_api.php":
            self.responder(api(q))
        elif len(partes) == 4 and partes[0] in ("live", "movie", "series"):
            self.responder(stream(partes), "application/octet-stream")
        else:
            self.responder(None)

    def do_POST(self):
        if self.path != "/catalogo":
            return self.responder(None)
        recebido = json.loads(self.rfile.read(int(self.headers["Content-Length"])))
        enviados = json.load(open(ENVIADOS)) if os.path.exists(ENVIADOS) else []
        json.dump(enviados + [recebido], open(ENVIADOS, "w"), ensure_ascii=False)
        self.responder({"ok": True})


if __name__ == "__main__":
    print(f"stand-in em {EU}", flush=True)
    ThreadingHTTPServer(("127.0.0.1", PORTA), Tratador).serve_forever()
