#!/usr/bin/env python3
"""Stand-in for the Selbevio backend: a small working replacement of the app's backend, written
from the app's own calls (see the Volley requests under src/main/java). The state is kept in
memory and seeded from data.json (or --data PATH). It serves only the calls that the app makes.

    python3 stubs/server/server.py [PORT] [--data PATH]      (PORT defaults to 8085)

It listens on 127.0.0.1 only. Everything that the app reads as data (a wrong login, a taken
email, a refused order) is answered with HTTP 200 and the fields that the app reads.
"""
import argparse
import json
import os
import re
import sys
import threading
import uuid
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, parse_qsl, unquote, urlsplit

LOCK = threading.Lock()
STATE = {}  # AppInfo, Clients, Restaurants, Orders, Cards, Waiter, NextId
DAYS = ["man", "tir", "ons", "tor", "fre", "lør", "søn"]
CLIENT_FIELDS = ["ClientId", "FirstName", "LastName", "Email", "Mobile", "Password", "VersionString"]


class OrderError(Exception):
    pass


def now():
    return datetime.now().strftime("%Y-%m-%dT%H:%M:%S")


def fill(d, **defaults):
    for k, v in defaults.items():
        d.setdefault(k, v)


def load(path):
    with open(path, encoding="utf-8") as f:
        data = json.load(f)
    STATE.update(AppInfo=data["AppInfo"], Clients=data["Clients"], Restaurants=data["Restaurants"],
             Cards=data.get("Cards", {}), Orders={}, Waiter={}, NextId=1001)
    for r in STATE["Restaurants"]:
        fill(r, Tables=[], Days=list(range(7)), Open="00:00", Close="24:00", IsTest=False,
             IsTakeaway=False, EnableWaiterCalls=False, EnableDiscountCode=False, Description="",
             WelcomeText="", Phone="", Address="", LogoURL=None, LogoSmallURL=None, DeliveryTimeTakeaway=None)
        r["LastOrder"] = r.get("LastOrder", r["Close"])
        for ci, cat in enumerate(r["Menu"]):  # the menu is kept in the shape that cart/{id} sends
            fill(cat, SortOrder=ci + 1, ShowMenuAutomatically=False)
            for di, d in enumerate(cat["Items"]):
                fill(d, Description="", IsSoldOut=False, SortOrder=di + 1, Submenu=[])
                for g in d["Submenu"]:
                    fill(g, IsRequired=False, GroupDescription="", IsGroup=len(g["Menus"]) > 1,
                         MaxSelectCount=1, ExceedPriceInclVAT=None, AllowExceedMax=False,
                         AllowSameChoice=False)
                    for oi, o in enumerate(g["Menus"]):
                        fill(o, Description="", PriceInclVAT=0.0, SortOrder=oi + 1)
    for seed in data.get("Orders", []):  # earlier orders, priced like new ones
        o = make_order(seed, check_open=False)
        o["OrderTime"] = seed["OrderTime"]
        if seed.get("Paid"):
            pay(o, {})


def client(cid):
    return next((c for c in STATE["Clients"] if c["ClientId"] == cid), None)


def client_by_email(email):
    email = str(email or "").strip().lower()
    return next((c for c in STATE["Clients"] if c["Email"].lower() == email), None)


def public(c, **extra):
    out = {k: str(c.get(k) or "") for k in CLIENT_FIELDS}
    out["IsAndroid"] = c.get("IsAndroid") in (True, "true")
    out.update(extra)
    return out


def restaurant(rid):
    return next((r for r in STATE["Restaurants"] if str(r["Id"]) == str(rid).strip()), None)


def between(start, t, end):
    return start <= t < end if start <= end else (t >= start or t < end)


def restaurant_out(r):
    t, today = datetime.now().strftime("%H:%M"), datetime.now().weekday() in r["Days"]
    days = "Alle dage" if len(r["Days"]) == 7 else ", ".join(DAYS[d] for d in r["Days"]) or "Lukket"
    out = {k: r.get(k) for k in ["Id", "Name", "Latitude", "Longitude", "Description", "WelcomeText",
                                 "LogoURL", "LogoSmallURL", "DeliveryTimeTakeaway", "IsTakeaway",
                                 "EnableDiscountCode", "IsTest", "EnableWaiterCalls", "Phone", "Address"]}
    out.update(Tablecount=len(r["Tables"]) or None,
               OpeningHours="%s %s - %s" % (days, r["Open"], r["Close"]),
               OrderingHours="%s %s - %s" % (days, r["Open"], r["LastOrder"]),
               IsOpenToday=today, IsOpenNow=today and between(r["Open"], t, r["Close"]),
               IsOrderableNow=today and between(r["Open"], t, r["LastOrder"]))
    return out


def parse_item(p):
    """One cart line, '<dish>|<comment>,<qty>[,<option>,<count>]...'. The comment may hold
    commas, so each comma after the '|' is tried as the comment's end."""
    m = re.match(r"(\d+)\|", p)
    if m:
        d, rest = m.group(1), p[m.end():]
        cands = [(rest[:i], d + rest[i:]) for i, ch in enumerate(rest) if ch == ","]
    else:
        cands = [("", p)]
    for comment, plain in cands:
        if re.fullmatch(r"\d+(,\d+)+", plain) and plain.count(",") % 2 == 1:
            n = [int(x) for x in plain.split(",")]
            return n[0], ("" if comment == "null" else comment), n[1], list(zip(n[2::2], n[3::2]))
    raise OrderError("Ordren kunne ikke læses.")


def price_lines(r, order_ids):
    """Prices the OrderIds string from the menu; returns the bill lines and the undiscounted sum.
    A line's PriceInclVat is the dish price times Count; each Submenu entry holds that option's
    share of the line total, with Count = the line's Count (so price/Count is per dish)."""
    pieces = []
    for p in str(order_ids or "").split(";"):
        if pieces and not re.match(r"\d+[|,]", p):
            pieces[-1] += ";" + p  # a ';' typed in a comment
        else:
            pieces.append(p)
    dishes = {d["Id"]: d for cat in r["Menu"] for d in cat["Items"]}
    lines, total = [], 0.0
    for p in pieces:
        did, comment, qty, opts = parse_item(p)
        d = dishes.get(did)
        index = {o["Id"]: g for g in (d or {}).get("Submenu", []) for o in g["Menus"]}
        if d is None or any(oid not in index for oid, _ in opts):
            raise OrderError("Menukortet er ændret, ordren har ændret sig.")
        if d["IsSoldOut"]:
            raise OrderError("%s er udsolgt (sold out)." % d["Name"])
        if qty < 1 or any(c < 1 for _, c in opts):
            raise OrderError("Ordren kunne ikke læses.")
        unit, subs = d["PriceInclVAT"], []
        for g in d["Submenu"]:
            chosen = [(o, c) for oid, c in opts for o in g["Menus"] if o["Id"] == oid]
            k, most = sum(c for _, c in chosen), g["MaxSelectCount"]
            extra = g["IsRequired"] and g["AllowExceedMax"] and k > most  # then only the extra choices cost
            prefix = g["GroupName"] + ": " if g["IsRequired"] else ""
            fees = [(prefix + o["Name"] + (" x%d" % c if c > 1 else ""), 0 if extra else c * o["PriceInclVAT"])
                    for o, c in chosen]
            if extra:
                fees.append(("%s: %d ekstra" % (g["GroupName"], k - most), (k - most) * (g["ExceedPriceInclVAT"] or 0)))
            for name, fee in fees:
                unit += fee
                subs.append({"MenuName": name, "PriceInclVat": round(qty * fee, 2), "Count": qty})
        lines.append({"DishId": did, "MenuName": d["Name"], "Comment": comment, "Count": qty,
                      "PriceInclVat": round(qty * d["PriceInclVAT"], 2), "Submenu": subs})
        total += qty * unit
    return lines, round(total, 2)


def make_order(b, check_open=True):
    r = restaurant(b.get("RestaurantId"))
    if r is None:
        raise OrderError("Spisestedet findes ikke.")
    ro = restaurant_out(r)
    if check_open and not ro["IsOrderableNow"]:
        raise OrderError("%s tager ikke imod bestillinger lige nu." % r["Name"])
    table = str(b.get("TableId") or "").strip()
    takeaway = r["IsTakeaway"] or not r["EnableWaiterCalls"] or str(b.get("OrderType")) == "2"
    if not takeaway and table not in r["Tables"]:
        raise OrderError("Bord %s findes ikke hos %s." % (table, r["Name"]))
    lines, subtotal = price_lines(r, b.get("OrderIds"))
    code = str(b.get("DiscountCode") or "").strip()
    ok_code = r["EnableDiscountCode"] and code and code.upper() == str(r.get("DiscountCode", "")).upper()
    pct = r.get("DiscountPercent", 0) if ok_code else 0
    with LOCK:
        o = {"OrderId": STATE["NextId"], "RestaurantId": r["Id"], "ClientId": str(b.get("ClientId") or ""),
             "TableId": "" if takeaway else table, "OrderType": str(b.get("OrderType") or "1"),
             "OrderIds": b.get("OrderIds"), "Lines": lines, "Subtotal": subtotal, "Discount": pct,
             "DiscountCode": code, "PriceInclVAT": round(subtotal * (1 - pct / 100.0), 2),
             "ClientComment": b.get("ClientComment"), "OrderServeTime": b.get("OrderServeTime"),
             "OrderTime": now(), "Paid": False, "Reference": ""}
        STATE["Orders"][o["OrderId"]] = o
        STATE["NextId"] += 1
    o["BadCode"] = bool(code) and not ok_code and code not in ("0000", "PaymentCancel")
    return o


def pay(o, payment):
    if not o["Paid"]:
        o.update(Paid=True, PaidAt=now(), Payment=payment, Reference="SB%d" % o["OrderId"])


# ---- the routes: each takes (path argument, query, JSON body) and returns a body or (status, body)

def get_appinfo(arg, q, b):
    return STATE["AppInfo"]


def login(arg, q, b):  # the app posts its email and password as a form
    b = b if isinstance(b, dict) else {}
    c = client_by_email(b.get("email"))
    return public(c) if c and c["Password"] == b.get("password") else "null"


def create_client(arg, q, b):
    b = b if isinstance(b, dict) else {}
    email, pw = str(b.get("Email") or "").strip(), str(b.get("Password") or "")
    if "@" not in email or len(pw) < 6:
        return public(dict(b, ClientId=""), Message="Email og kodeord skal udfyldes.", Succes=False)
    with LOCK:
        if client_by_email(email):
            return public(dict(b, ClientId=""), Message="Email eksisterer allerede!", Succes=False)
        c = {k: str(b.get(k) or "") for k in CLIENT_FIELDS}
        c.update(ClientId=str(uuid.uuid4()), Email=email, IsAndroid=b.get("IsAndroid") in (True, "true"))
        STATE["Clients"].append(c)
    return public(c, Message="Profilen er oprettet.", Succes=True)


def update_client(arg, q, b):
    b = b if isinstance(b, dict) else {}
    email, pw = str(b.get("Email") or "").strip(), str(b.get("Password") or "")
    with LOCK:
        c, other = client(unquote(arg)), client_by_email(email)
        if c is None:
            return public(dict(b), Message="Brugeren findes ikke.", Succes=False)
        if "@" not in email or (other and other is not c):
            return public(c, Message="Email er allerede i brug.", Succes=False)
        if "Password" in b and len(pw) < 6:  # the user info update sends no password: it stays
            return public(c, Message="Kodeordet skal være på mindst seks tegn.", Succes=False)
        c.update({k: str(b[k]) for k in ["FirstName", "LastName", "Mobile", "VersionString", "Password"] if b.get(k) is not None})
        c.update(Email=email)
    return public(c, Message="Opdatering er fuldført.", Succes=True)


def recover(arg, q, b):
    c = client_by_email((b or {}).get("Email") if isinstance(b, dict) else "")
    if c is None:
        return {"Message": "Mail adressen blev ikke fundet.", "Succes": False}
    print("mail to %s: din kode til Selbevio er %s" % (c["Email"], c["Password"]), file=sys.stderr, flush=True)
    return {"Message": "Din kode er sendt til %s." % c["Email"], "Succes": True}


def get_restaurants(arg, q, b):
    code = q.get("code", "").strip()
    return [restaurant_out(r) for r in STATE["Restaurants"]
            if not r["IsTest"] or (code and code.upper() == str(r.get("Code", "")).upper())]


def get_cart(arg, q, b):
    r = restaurant(arg)
    if r is None:
        return 404, {"Message": "Spisestedet findes ikke."}
    return {"TableIdList": r["Tables"], "MenuCart": r["Menu"]}


def post_order(arg, q, b):
    try:
        o = make_order(b if isinstance(b, dict) else {})
    except OrderError as e:  # NextStep 20 is the app's refusal; a non-null OrderId keeps the message
        return {"OrderMessage": str(e), "NextStep": 20, "OrderId": 0, "PriceInclVAT": 0, "Discount": None}
    print("order to the kitchen: %s" % json.dumps({k: o[k] for k in ["OrderId", "RestaurantId", "TableId", "OrderIds",
          "DiscountCode", "ClientComment", "OrderServeTime"]}, ensure_ascii=False), file=sys.stderr, flush=True)
    msg = "Ordren er modtaget." + (" Rabatkoden er ikke gyldig." if o.pop("BadCode") else "")
    return {"OrderMessage": msg, "NextStep": 1, "OrderId": o["OrderId"],
            "PriceInclVAT": o["PriceInclVAT"], "Discount": o["Discount"]}


def authorize(arg, q, b):
    b = b if isinstance(b, dict) else {}
    with LOCK:
        o = STATE["Orders"].get(int(arg)) if arg.isdigit() else None
        if o is None:
            return 404, {"Message": "Ordren findes ikke.", "Reference": ""}
        if b.get("IsCancelOrder") in (True, "true"):
            o["Cancelled"] = True
            return {"Message": "Ordren er annulleret.", "Reference": o["Reference"]}
        pay(o, {k: v for k, v in b.items() if k != "OrderId"})
    where = " Den bringes til bord %s." % o["TableId"] if o["TableId"] else ""
    return {"Message": "Tak for din bestilling.%s Ordrenummer: <b>%s</b>" % (where, o["Reference"]),
            "Reference": o["Reference"]}


def post_waiter(arg, q, b):
    b = b if isinstance(b, dict) else {}
    r, table = restaurant(b.get("RestaurantId")), str(b.get("TableId") or "").strip()
    if r is None or not r["EnableWaiterCalls"] or table not in r["Tables"]:
        return {"Message": "Tjeneren kan ikke kaldes til dette bord.", "Succes": False}
    with LOCK:  # one queue a restaurant, one place a table; QueueDepth is the table's place
        queue = STATE["Waiter"].setdefault(r["Id"], [])
        if table not in [w["TableId"] for w in queue]:
            queue.append({"TableId": table, "ClientId": b.get("ClientId"), "Message": b.get("OptionalMessage"), "Time": now()})
        depth = 1 + [w["TableId"] for w in queue].index(table)
    return {"QueueDepth": depth, "Message": "Tjeneren er kaldt.", "Succes": True}


def get_bills(arg, q, b):
    out = []
    for o in sorted(STATE["Orders"].values(), key=lambda o: o["OrderTime"], reverse=True):
        if o["Paid"] and not o.get("Cancelled") and arg and o["ClientId"] == unquote(arg):
            r = restaurant(o["RestaurantId"])
            out.append({"OrderId": o["OrderId"], "Reference": o["Reference"], "CompanyId": r["Id"],
                        "CompanyName": r["Name"], "OrderTime": o["OrderTime"],
                        "PriceInclVat": o["PriceInclVAT"], "PriceExVat": round(o["PriceInclVAT"] * 0.8, 2),
                        "Lines": o["Lines"]})
    return out


def get_cards(arg, q, b):  # a card's code stays on the server: the app sends it to paymentcardcheck
    return [dict(c, CardCode="") for c in STATE["Cards"].get(unquote(arg), [])]


def put_cards(arg, q, b):
    if client(unquote(arg)) is None:
        return 404, {"Message": "Brugeren findes ikke."}
    if not isinstance(b, list) or not all(isinstance(c, dict) for c in b):
        return 400, {"Message": "Listen over kort mangler."}
    with LOCK:  # a card sent back without its code keeps the stored one
        codes = {c.get("CardToken"): c.get("CardCode") for c in STATE["Cards"].get(unquote(arg), [])}
        for c in b:
            c.setdefault("Name", "")
            c["CardCode"] = c.get("CardCode") or codes.get(c.get("CardToken"), "")
        STATE["Cards"][unquote(arg)] = b
    return get_cards(arg, q, b)


def check_card(arg, q, b):
    b = b if isinstance(b, dict) else {}
    card = next((c for c in STATE["Cards"].get(unquote(arg), []) if c.get("CardToken") == b.get("CardToken")), None)
    return {"Succes": card is not None and bool(card.get("CardCode")) and card["CardCode"] == str(b.get("CardCode"))}


ROUTES = {("GET", "appinfo"): get_appinfo, ("POST", "clientlogin"): login, ("POST", "client"): create_client,
          ("PUT", "client"): update_client, ("PUT", "clientrecover"): recover,
          ("GET", "restaurant"): get_restaurants, ("GET", "cart"): get_cart, ("POST", "order"): post_order,
          ("POST", "waiter"): post_waiter, ("PUT", "orderauthorize"): authorize, ("PUT", "orderconfirm"): authorize,
          ("GET", "bill"): get_bills, ("GET", "paymentcard"): get_cards, ("PUT", "paymentcard"): put_cards,
          ("POST", "paymentcardcheck"): check_card}


class Handler(BaseHTTPRequestHandler):
    def handle_any(self):
        url = urlsplit(self.path)
        name, _, arg = url.path.strip("/").partition("/")
        query = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            body = json.loads(raw.decode("utf-8")) if raw.strip() else None
        except ValueError:
            body = None
        if self.headers.get("Content-Type", "").startswith("application/x-www-form-urlencoded"):
            body = dict(parse_qsl(raw.decode("utf-8"), keep_blank_values=True))
        route = ROUTES.get((self.command, name.lower()))
        try:
            result = route(arg, query, body) if route else (404, {"Message": "Ukendt adresse."})
        except Exception as e:  # keeps the server up; the app sees an error answer
            result = (500, {"Message": "Serverfejl: %s" % e})
        status, result = result if isinstance(result, tuple) else (200, result)
        data = (result if isinstance(result, str) else json.dumps(result, ensure_ascii=False)).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Cache-Control", "no-cache")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = do_PUT = handle_any


def main():
    ap = argparse.ArgumentParser(description="Selbevio backend stand-in")
    ap.add_argument("port", nargs="?", type=int, default=8085)
    ap.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"))
    args = ap.parse_args()
    load(args.data)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("Selbevio stub server ready on http://127.0.0.1:%d/ (data: %s)" % (args.port, args.data), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
