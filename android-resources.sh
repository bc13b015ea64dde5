#!/usr/bin/env bash
# Run by the build (pom.xml): puts each AAR's classes into target/classes, then makes R and the
# resource apk (target/app.ap_) with Debian's aapt from src/main/res and the AARs' resources.
set -eu
rm -rf target/aar target/r
mkdir -p target/aar target/r target/classes
res=()
pkgs=()
for a in target/aars/*.aar; do
  d=target/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d target/classes
  done
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  [ -d "$d/res" ] || continue
  # aapt v1 and its API 29 framework know neither <id name=".."/> nor android:lStar.
  find "$d/res" -name '*.xml' -exec sed -i -e 's|<id name=\("[^"]*"\)/>|<item name=\1 type="id"/>|g' \
    -e 's/android:lStar/lStar/g' {} +
  res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J target/r -F target/app.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
