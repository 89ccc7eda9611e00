#!/bin/bash
# Run by Maven in generate-sources (exec-maven-plugin). Unpacks the AARs that maven-dependency-plugin copied
# to target/aar, puts their classes into target/classes, runs one aapt over the app's and every AAR's res
# (R for the app and each AAR package into target/generated-sources/r, resource table target/resources.ap_)
# and writes Robolectric's com/android/tools/test_config.properties into target/test-classes.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target; AAR=$T/aar; GEN=$T/generated-sources/r; APK=$T/resources.ap_
FW=/usr/share/android-framework-res/framework-res.apk
res=(-S src/main/res); pkgs=()
mkdir -p $T/classes
for a in "$AAR"/*.aar "$AAR"/test/*.aar; do
  d=${a%.aar}
  [ -d "$d" ] && [ "$d" -nt "$a" ] || { rm -rf "$d"; unzip -q "$a" -d "$d"; }
done
for d in "$AAR"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ]; then
    # this aapt does not know the short <id name="x"/> tag
    { grep -rlZ '<id ' "$d/res" --include='*.xml' || true; } | xargs -0r sed -i -E 's#<id( +name="[^"]*")#<item type="id"\1#g; s#</id>#</item>#g'
    res+=(-S "$d/res")
  fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay "${res[@]}" "${assets[@]}" -M src/main/AndroidManifest.xml -I "$FW" \
  -J "$GEN" -F "$APK" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$APK
android_custom_package=com.example.alexa.ole
P
