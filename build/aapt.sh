#!/bin/bash
# Unpacks the AARs that Maven copied (classes into the classes dir, res for aapt), then runs
# Debian's aapt: com.ixvetec.R (+ the AARs' R) into generated-sources/r, resources.ap_ for Robolectric.
set -euo pipefail
B=$1
R="$B/generated-sources/r"
rm -rf "$R"; mkdir -p "$B/classes" "$B/test-libs" "$R" "$B/aar-res"
S=(); P=()
for a in "$B"/aar/*.aar; do
  d="$B/aar-res/$(basename "$a" .aar)"
  rm -rf "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$B/classes"; fi
  done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    S+=(-S "$d/res")
    P+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
rm -rf "$B/classes/META-INF"
for a in "$B"/test-aar/*.aar; do unzip -p "$a" classes.jar > "$B/test-libs/monitor.jar"; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${S[@]}" \
  -A src/main/assets -J "$R" --extra-packages "$(IFS=:; echo "${P[*]}")" -F "$B/resources.ap_"
