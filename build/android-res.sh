#!/bin/bash
# Copies src/main/java less the files listed in build/excluded.txt to target/app-src (what the
# build compiles), unpacks the AARs copied to target/aar and puts their classes into
# target/classes, compiles the app's and the AARs' res with aapt, generates R for the app and
# every AAR package, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/app-src"; mkdir -p "$T/app-src" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
cp -r src/main/java/. "$T/app-src/"
sed -e '/^ *#/d' -e '/^ *$/d' build/excluded.txt | while read -r f; do rm "$T/app-src/$f"; done
rm -rf "$T/test-classes/android"  # the system-loader stub of a previous build (see pom)
res=(-S src/main/res); pkgs=(); assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
for aar in "$T"/aar/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.dorrezo.writer
P
