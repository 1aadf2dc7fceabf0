#!/usr/bin/env bash
# Generate-sources step: unpacks the AndroidX/library AARs that the pom copies into target/aars,
# puts their classes on the class path (target/classes), makes their resources readable for aapt v1,
# runs aapt once to write every R class and the resource table, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
if [ "$(ls "$T"/aars)" != "$(cat "$T/aar-res/.done" 2>/dev/null)" ]; then
  rm -rf "$T/aar-x" "$T/aar-res"
  mkdir -p "$T/aar-x" "$T/aar-res"
  for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$T/aar-x/$name"
    for jar in "$T/aar-x/$name/classes.jar" "$T/aar-x/$name"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
    done
  done
  aapt dump resources "$FW" | sed -n 's/.*android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' | sort -u > "$T/framework-attrs.txt"
  python3 build/rewrite-aar-res.py "$T/aar-x" "$T/aar-res" "$T/framework-attrs.txt"
  ls "$T"/aars > "$T/aar-res/.done"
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
python3 build/restore-styleable-attrs.py "$T/aar-x" "$T/framework-attrs.txt" "$T/generated-sources/r"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=tr.com.pelvedor.mobilesecurity
PROPS
if [ -d stubs/deepblack ]; then
  mkdir -p "$T/native"
  make -s -C stubs/deepblack OUT="$PWD/$T/native"
fi
