#!/usr/bin/env python3
"""Writes the placeholder resources that the code names and that src/main/res does not hold yet:
values (strings, colours, dimens, styles, ids, arrays, attrs) in res/values/generated_*.xml,
plain one-colour PNGs for drawables, simple animations for anims, and res/values/public.xml,
which pins the numbers of the hand-written R classes (broadcastroom.R, news.ResourceStyleables) and
of the drawables that the code names by number.
Names that a hand-written resource file defines are left to it. Layouts are written by hand."""
import os, re, struct, zlib, hashlib, glob, collections

os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), ".."))
SRC, RES = "src/main/java", "src/main/res"
VALUE_TYPES = ("string", "color", "dimen", "style", "id", "array", "bool", "integer")
STD = {"Anim": "anim", "Color2": "color", "Drawable2": "drawable", "Layout": "layout", "Strings": "string",
       "Style": "style", "Styleable": "styleable", "Dimen": "dimen", "Drawable": "drawable", "color2": "color"}
# Drawables that the code names by number alone (SettingsView's on/off pairs, day then night): pinned
# to their numbers, drawn in colours that tell on from off.
NUMBERED = {0x7f020279: ("setting_share_bound", (25, 118, 210)), 0x7f02027a: ("setting_share_bound_night", (13, 71, 161)),
            0x7f02027b: ("setting_share_unbound", (207, 207, 207)), 0x7f02027c: ("setting_share_unbound_night", (80, 80, 80)),
            0x7f020283: ("setting_switch_off", (189, 189, 189)), 0x7f020284: ("setting_switch_off_night", (97, 97, 97)),
            0x7f020285: ("setting_switch_on", (76, 175, 80)), 0x7f020286: ("setting_switch_on_night", (46, 125, 50))}

def read(p):
    return open(p, encoding="utf-8", errors="replace").read()

def hand_r(path):
    """(type, name) -> id from a hand-written R class."""
    out, kind = {}, None
    for line in read(path).splitlines():
        m = re.search(r"class (\w+)\s*\{", line)
        if m and m.group(1) != "R":
            kind = STD.get(m.group(1), m.group(1))
            continue
        m = re.search(r"static (?:final )?int (\w+)\s*=\s*(0x[0-9a-fA-F]+)", line)
        if m and kind:
            out[(kind, m.group(1))] = int(m.group(2), 16)
    return out

def styleable_attrs(path):
    """attr name -> id, from Group_attr index constants and the Group arrays."""
    text = read(path)
    arrays = {}
    for m in re.finditer(r"int\[\]\s+(\w+)\s*=\s*\{([^}]*)\}", text):
        arrays[m.group(1)] = [int(x, 16) for x in re.findall(r"0x[0-9a-fA-F]+", m.group(2))]
    for m in re.finditer(r"\b(\w+)\s*=\s*\(new int\[\]\{([^}]*)\}\)", text):
        arrays[m.group(1)] = [int(x, 16) for x in re.findall(r"0x[0-9a-fA-F]+", m.group(2))]
    for m in re.finditer(r"int\[\]\s+(\w+)\s*=\s*new int\[(\d+)\];", text):
        local, items = m.group(1), {}
        for a in re.finditer(re.escape(local) + r"\[(\d+)\]\s*=\s*(0x[0-9a-fA-F]+)", text):
            items[int(a.group(1))] = int(a.group(2), 16)
        target = re.search(r"(\w+)\s*=\s*" + re.escape(local) + ";", text)
        if target:
            arrays[target.group(1)] = [items[i] for i in sorted(items)]
    attrs = {}
    for m in re.finditer(r"int (\w+?)_(\w+)\s*=\s*(\d+);", text):
        group, name, index = m.group(1), m.group(2), int(m.group(3))
        if name.startswith("android_") or group not in arrays or index >= len(arrays[group]):
            continue
        attrs.setdefault(name, arrays[group][index])
    return attrs

def news_refs():
    refs = set()
    for path in glob.glob(SRC + "/**/*.java", recursive=True):
        text = read(path)
        pkg = re.search(r"^package ([\w.]+);", text, re.M)
        pkg = pkg.group(1) if pkg else ""
        imports = re.findall(r"^import ([\w.]+)\.R;", text, re.M)
        if "com.evrotia.app.news" in imports or (pkg == "com.evrotia.app.news" and not imports):
            refs.update(re.findall(r"(?<![\w.])R\.(\w+)\.(\w+)", text))
        refs.update(re.findall(r"com\.evrotia\.app\.news\.R\.(\w+)\.(\w+)", text))
    return refs

def defined():
    """(type, name) already held by hand-written resource files."""
    have = set()
    for path in glob.glob(RES + "/values*/*.xml"):
        if os.path.basename(path).startswith("generated_") or path.endswith("public.xml"):
            continue
        text = read(path)
        for tag, name in re.findall(r"<(string-array|integer-array|array|string|color|dimen|style|bool|integer|attr|declare-styleable)\s+name=\"([\w.]+)\"", text):
            have.add((({"string-array": "array", "integer-array": "array"}).get(tag, tag), name.replace(".", "_")))
        for kind, name in re.findall(r"<item\s+type=\"(\w+)\"\s+name=\"(\w+)\"", text):
            have.add((kind, name))
    for path in glob.glob(RES + "/*/*"):
        folder = os.path.basename(os.path.dirname(path)).split("-")[0]
        if folder != "values":
            have.add((folder, os.path.splitext(os.path.splitext(os.path.basename(path))[0])[0]))
    return have

def shade(name, salt=""):
    h = hashlib.md5((name + salt).encode()).digest()
    return 0x40 + h[0] % 0x90, 0x40 + h[1] % 0x90, 0x40 + h[2] % 0x90

def color_of(name):
    low = name.lower()
    for key, value in (("white", "#FFFFFF"), ("black", "#000000"), ("gray", "#888888"), ("grey", "#888888"),
                       ("red", "#D32F2F"), ("blue", "#1976D2"), ("green", "#388E3C"), ("transparent", "#00000000")):
        if key in low:
            return value
    if "bg" in low or "background" in low:
        return "#F2F2F2"
    if "text" in low or "font" in low:
        return "#333333"
    return "#%02X%02X%02X" % shade(name)

def dimen_of(name):
    low = name.lower()
    if "textsize" in low or "text_size" in low or "font" in low or low.endswith("size"):
        return "16sp"
    if "height" in low or low.endswith("h"):
        return "48dp"
    if "width" in low or low.endswith("w"):
        return "96dp"
    if "margin" in low or "padding" in low:
        return "8dp"
    return "12dp"

def words(name):
    return re.sub(r"(?<=[a-z])(?=[A-Z])", " ", name).replace("_", " ").strip().capitalize()

def esc(s):
    return s.replace("&", "&amp;").replace("<", "&lt;").replace("'", "\\'")

def png(path, name, rgb=None, w=24):
    r, g, b = rgb or shade(name)
    if not rgb and re.search(r"(press|sel|check|focus|_on\b|_on_|down|click|_h$|_p$)", name.lower()):
        r, g, b = 255 - r // 2, 255 - g // 2, 255 - b // 2
    h = 24
    raw = b"".join(b"\0" + bytes((r, g, b)) * w for _ in range(h))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    data = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0)) \
        + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b"")
    open(path, "wb").write(data)

def anim(path, name):
    low = name.lower()
    if "rotate" in low or "loading" in low:
        body = '<rotate xmlns:android="http://schemas.android.com/apk/res/android" android:fromDegrees="0" android:toDegrees="360" android:pivotX="50%" android:pivotY="50%" android:duration="800" android:repeatCount="-1" />'
    elif "left" in low or "right" in low or "slide" in low or "push" in low or "in" in low.split("_") or "out" in low.split("_"):
        sign = "-" if ("left" in low) == ("out" in low) else ""
        start, end = (("0", sign + "100%p") if "out" in low else (sign + "100%p", "0"))
        attr = "Y" if ("up" in low or "down" in low or "bottom" in low or "top" in low) else "X"
        body = f'<translate xmlns:android="http://schemas.android.com/apk/res/android" android:from{attr}Delta="{start}" android:to{attr}Delta="{end}" android:duration="300" />'
    elif "zoom" in low or "scale" in low:
        body = '<scale xmlns:android="http://schemas.android.com/apk/res/android" android:fromXScale="0.8" android:toXScale="1.0" android:fromYScale="0.8" android:toYScale="1.0" android:pivotX="50%" android:pivotY="50%" android:duration="300" />'
    else:
        fade_out = "out" in low or "hide" in low or "exit" in low
        body = f'<alpha xmlns:android="http://schemas.android.com/apk/res/android" android:fromAlpha="{0.0 if not fade_out else 1.0}" android:toAlpha="{1.0 if not fade_out else 0.0}" android:duration="300" />'
    open(path, "w").write('<?xml version="1.0" encoding="utf-8"?>\n' + body + "\n")

def main():
    room = hand_r(SRC + "/com/evrotia/app/broadcastroom/R.java")
    mini = hand_r(SRC + "/com/jb/ggbook/mini/tool/R.java")
    attrs = styleable_attrs(SRC + "/com/evrotia/app/news/ResourceStyleables.java")
    for name, value in styleable_attrs(SRC + "/com/evrotia/app/broadcastroom/R.java").items():
        attrs.setdefault(name, value)
    wanted = set(news_refs()) | set(room) | set(mini)
    wanted = {(t, n) for t, n in wanted if t not in ("styleable", "attr")}
    have = defined()
    values = collections.defaultdict(list)
    for kind, name in sorted(wanted):
        if (kind, name) in have:
            continue
        if kind == "string":
            values[kind].append(f'    <string name="{name}">{esc(words(name))}</string>')
        elif kind == "color":
            values[kind].append(f'    <color name="{name}">{color_of(name)}</color>')
        elif kind == "dimen":
            values[kind].append(f'    <dimen name="{name}">{dimen_of(name)}</dimen>')
        elif kind == "id":
            values[kind].append(f'    <item type="id" name="{name}" />')
        elif kind == "array":
            values[kind].append(f'    <string-array name="{name}">\n        <item>{esc(words(name))}</item>\n    </string-array>')
        elif kind == "bool":
            values[kind].append(f'    <bool name="{name}">false</bool>')
        elif kind == "integer":
            values[kind].append(f'    <integer name="{name}">0</integer>')
        elif kind == "style":
            low = name.lower()
            parent = ' parent="@android:style/Theme.Dialog"' if "dialog" in low else \
                ' parent="@android:style/Theme.Light.NoTitleBar"' if ("theme" in low and "night" not in low) else \
                ' parent="@android:style/Theme.Black.NoTitleBar"' if "theme" in low else ""
            items = ""
            if name in ("Theme_Day", "Theme_Night"):
                night = name == "Theme_Night"
                for attr in sorted(a for a, v in attrs.items() if 0x7f010015 <= v <= 0x7f010048):
                    a = attr.lower()
                    value = ("#FFDDDDDD" if night else "#FF333333") if "color" in a else ("#FF222222" if night else "#FFF5F5F5")
                    items += f'\n        <item name="{attr}">{value}</item>'
            values[kind].append(f'    <style name="{name}"{parent}>{items}\n    </style>' if items
                                else f'    <style name="{name}"{parent} />')
        elif kind == "drawable":
            os.makedirs(RES + "/drawable", exist_ok=True)
            png(f"{RES}/drawable/{name}.png", name)
        elif kind == "anim":
            os.makedirs(RES + "/anim", exist_ok=True)
            anim(f"{RES}/anim/{name}.xml", name)
    if ("attr", "") not in have:
        values["attr"] = [f'    <attr name="{a}" format="reference|color|dimension|boolean|integer|float|string" />'
                          for a in sorted(attrs) if ("attr", a) not in have]
    os.makedirs(RES + "/values", exist_ok=True)
    for old in glob.glob(RES + "/values/generated_*.xml"):
        os.remove(old)
    for kind, items in values.items():
        with open(f"{RES}/values/generated_{kind}s.xml", "w") as out:
            out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Placeholders written by scripts/gen-resources.py. -->\n<resources>\n'
                      + "\n".join(items) + "\n</resources>\n")
    for value, (name, rgb) in NUMBERED.items():
        png(f"{RES}/drawable/{name}.png", name, rgb, 48)
    have = defined() | {(k, n) for k, n in wanted if k in VALUE_TYPES or k in ("drawable", "anim")}
    pins = [(v, "attr", a) for a, v in attrs.items()] + [(v, "drawable", n) for v, (n, _) in NUMBERED.items()]
    pins += [(v, t, n) for (t, n), v in room.items() if (t, n) in have]
    seen, lines = set(), []
    for value, kind, name in sorted(pins):
        if value in seen:
            continue
        seen.add(value)
        lines.append(f'    <public type="{kind}" name="{name}" id="0x{value:08x}" />')
    with open(RES + "/values/public.xml", "w") as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Pins the numbers that the hand-written R classes carry '
                  '(broadcastroom.R, news.ResourceStyleables); written by scripts/gen-resources.py. -->\n<resources>\n'
                  + "\n".join(lines) + "\n</resources>\n")
    missing = sorted(f"{t}/{n}" for (t, n) in room if (t, n) not in have and t != "styleable")
    print(f"pinned {len(lines)}; not pinned yet (no resource): {len(missing)} " + " ".join(missing[:20]))

main()
