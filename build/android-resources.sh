#!/usr/bin/env bash
# Generate-sources step: unpacks the AndroidX/library AARs that the pom copies into target/aars,
# puts their classes on the class path (target/classes), makes their resources readable for aapt v1,
# runs aapt once to write every R class and the resource table, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
if [ ! -f "$T/aar-res/.done" ]; then
  rm -rf "$T/aar-x" "$T/aar-res"
  mkdir -p "$T/aar-x" "$T/aar-res"
  for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$T/aar-x/$name"
    for jar in "$T/aar-x/$name/classes.jar" "$T/aar-x/$name"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
    done
  done
  aapt dump resources "$FW" | sed -n 's/.*android:attr\/\([A-Za-z_]*\):.*/\1/p' | sort -u > "$T/framework-attrs.txt"
  python3 build/rewrite-aar-res.py "$T/aar-x" "$T/aar-res" "$T/framework-attrs.txt"
  touch "$T/aar-res/.done"
fi
args=()
pkgs=()
for d in "$T"/aar-res/*/; do
  name=$(basename "$d")
  [ -d "$d/res" ] && args+=(-S "$d/res")
  pkgs+=("$(cat "$d/package")")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -v '^tr.com.pelvedor.mobilesecurity$' | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" -I "$FW" \
  -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
rm -rf "$T/generated-sources/r/androidx/swiperefreshlayout"
# Library code reads styleable indexes of android: attributes that framework-res (API 29) lacks and
# that the rewrite dropped (e.g. ColorStateListItem_android_lStar): give each the index of the
# same-named app attribute in that styleable, which the libraries read as its fallback.
python3 - "$T/generated-sources/r" "$T/framework-attrs.txt" "$T/aar-x" <<'PY'
import os, re, sys
r, known, aars = sys.argv[1], set(open(sys.argv[2]).read().split()), sys.argv[3]
dropped = set()
for dp, _, fs in os.walk(aars):
    for f in fs:
        if f.endswith(".xml") and "/res/values" in dp:
            text = open(os.path.join(dp, f), encoding="utf-8").read()
            dropped |= {n for n in re.findall(r'name="android:(\w+)"', text) if n not in known}
for dp, _, fs in os.walk(r):
    if "R.java" not in fs:
        continue
    p = os.path.join(dp, "R.java")
    s = open(p, encoding="utf-8").read()
    add = "".join("        public static final int %s_android_%s = %s;\n" % (m, a, v)
                  for a in sorted(dropped)
                  for m, v in re.findall(r"public static final int (\w+)_%s = (\d+);" % a, s)
                  if "int %s_android_%s " % (m, a) not in s)
    if add:
        s = s.replace("    public static final class styleable {\n", "    public static final class styleable {\n" + add, 1)
        open(p, "w", encoding="utf-8").write(s)
PY
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=tr.com.pelvedor.mobilesecurity
PROPS
if [ -d stubs/deepblack ]; then
  mkdir -p "$T/native"
  make -s -C stubs/deepblack OUT="$PWD/$T/native"
fi
