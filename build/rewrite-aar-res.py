"""Copies each unpacked AAR's res/ into a form that aapt v1 reads: plain ids, macros inlined,
API-30+ folders left out, attributes that framework-res (API 29) lacks dropped, fraction dimens typed."""
import os, re, sys

src, dst, attrs_file = sys.argv[1:4]
known = set(open(attrs_file).read().split())


def attr_ok(name):
    return name in known


for aar in sorted(os.listdir(src)):
    base = os.path.join(src, aar)
    out = os.path.join(dst, aar)
    os.makedirs(out, exist_ok=True)
    manifest = open(os.path.join(base, "AndroidManifest.xml"), encoding="utf-8").read()
    open(os.path.join(out, "package"), "w").write(re.search(r'package="([^"]+)"', manifest).group(1))
    res = os.path.join(base, "res")
    if not os.path.isdir(res):
        continue
    macros = {}
    for folder in os.listdir(res):
        if folder.startswith("values"):
            for f in os.listdir(os.path.join(res, folder)):
                text = open(os.path.join(res, folder, f), encoding="utf-8").read()
                for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                    macros[m.group(1)] = m.group(2)
    for folder in os.listdir(res):
        m = re.search(r"-v(\d+)", folder)
        if m and int(m.group(1)) > 29:
            continue
        os.makedirs(os.path.join(out, "res", folder), exist_ok=True)
        for f in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, f)
            target = os.path.join(out, "res", folder, f)
            if not f.endswith(".xml"):
                open(target, "wb").write(open(path, "rb").read())
                continue
            text = open(path, encoding="utf-8").read()
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", text)
            text = re.sub(r"@macro/([A-Za-z0-9_]+)", lambda m: macros.get(m.group(1), ""), text)
            text = re.sub(r'<attr\s+name="android:(\w+)"[^>]*/>',
                          lambda m: f'<attr name="android:{m.group(1)}"/>' if attr_ok(m.group(1)) else "", text)
            text = re.sub(r'<attr\s+format="[^"]*"\s+name="android:(\w+)"\s*/>',
                          lambda m: f'<attr name="android:{m.group(1)}"/>' if attr_ok(m.group(1)) else "", text)
            text = re.sub(r'<item name="android:(\w+)"[^>]*>[^<]*</item>',
                          lambda m: m.group(0) if attr_ok(m.group(1)) else "", text)
            text = re.sub(r'\sandroid:(\w+)="[^"]*"',
                          lambda m: m.group(0) if attr_ok(m.group(1)) else "", text)
            text = text.replace('"@id/', '"@+id/')
            text = re.sub(r'<dimen name="([^"]+)">([-0-9.]+%p?)</dimen>',
                          r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
            open(target, "w", encoding="utf-8").write(text)
