#!/bin/bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied the AARs to target/aar.
# Unzips each AAR's code into target/classes, builds R.java and the resource APK with aapt, and writes
# the test_config.properties that Robolectric reads.
# usage: build-res.sh <basedir> <build dir>
set -euo pipefail
B=$1 T=$2
FW=/usr/share/android-framework-res/framework-res.apk
pkg_of() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n1; }
APP_PKG=$(pkg_of "$B/src/main/AndroidManifest.xml")

mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=() pkgs=()
for a in "$T"/aar/*.aar; do
  d=${a%.aar}
  [ -f "$d/AndroidManifest.xml" ] || unzip -qo "$a" -d "$d"
  # AAR code: classes.jar (+ libs/*.jar) straight into target/classes, which is on every class path
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(pkg_of "$d/AndroidManifest.xml")")
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v "^$APP_PKG\$" | sort -u | paste -sd: -)

# app res first (first -S wins), then every library's res as overlays; R.java for app + library packages
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${res[@]}" -A "$B/src/main/assets" \
  -I "$FW" -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"

# read by Robolectric's DefaultManifestFactory
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
