#!/usr/bin/env bash
# Build step run by Maven (pom.xml, generate-sources): unpacks the AARs that copy-dependencies put in
# target/aar onto the class paths, makes R and the resource APK with Debian's aapt, and tells
# Robolectric where that APK is. Argument: the framework-res.apk that aapt links against.
set -euo pipefail
t=target
mkdir -p $t/aar/unpacked $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=()
pkgs=()
for aar in $t/aar/main/*.aar $t/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  dest=$t/classes
  if [[ $aar == */test/* ]]; then
    [[ -e $t/aar/main/$name.aar ]] && continue
    dest=$t/test-classes
  fi
  out=$t/aar/unpacked/$name
  rm -rf "$out"
  unzip -qo "$aar" -d "$out"
  for jar in "$out"/classes.jar "$out"/libs/*.jar; do
    if [[ -e $jar ]]; then unzip -qo "$jar" -d "$dest"; fi
  done
  if [[ -d $out/res ]]; then res+=(-S "$out/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I "$1" \
  -J $t/generated-sources/r -F $t/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=melbemex.applab.raicesradio\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
