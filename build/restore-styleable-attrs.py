"""Gives back the R.styleable index constants of android: attributes that framework-res (API 29)
lacks and that the rewrite dropped from the AARs' declare-styleables (e.g.
ColorStateListItem_android_lStar, which androidx reads when it inflates a colour state list). Each
one indexes an extra entry at the end of its array, an attribute id that no resource carries, so
the attribute reads as unset, as on a device older than the attribute."""
import glob, os, re, sys

aar_x, attrs_file, r_dir = sys.argv[1:4]
known = set(open(attrs_file).read().split())
dropped = {}
for path in glob.glob(os.path.join(aar_x, "*", "res", "values*", "*.xml")):
    text = open(path, encoding="utf-8").read()
    for m in re.finditer(r'<declare-styleable name="([^"]+)">(.*?)</declare-styleable>', text, re.S):
        for a in re.findall(r'<attr\s[^>]*name="android:(\w+)"', m.group(2)):
            if a not in known:
                dropped.setdefault(m.group(1).replace(".", "_"), set()).add(a)
for r in glob.glob(os.path.join(r_dir, "**", "R.java"), recursive=True):
    text = open(r, encoding="utf-8").read()
    for name, attrs in dropped.items():
        m = re.search(r"public static final int\[\] %s = \{([^}]*)\};" % re.escape(name), text)
        if not m:
            continue
        ids = [i for i in m.group(1).replace("\n", " ").split(",") if i.strip()]
        extra = []
        for a in sorted(attrs):
            if "int %s_android_%s=" % (name, a) not in text:
                extra.append("        public static final int %s_android_%s = %d;\n" % (name, a, len(ids) + len(extra)))
        if extra:
            ids += ["0x7fffffff"] * len(extra)
            text = text[:m.start(1)] + ", ".join(i.strip() for i in ids) + text[m.end(1):]
            end = text.index(";", text.index("public static final int[] %s = " % name)) + 1
            text = text[:end] + "\n" + "".join(extra) + text[end:]
    open(r, "w", encoding="utf-8").write(text)
