#!/usr/bin/env bash
# Build step run by Maven at generate-sources: unpacks the classes of every AAR that
# maven-dependency-plugin copied to target/aars into target/classes, then links src/main/res
# with the AARs' resources through Debian's aapt, writing the R classes of the app, of each
# library and of the app's other R packages to target/generated-sources/r and the linked
# resources to target/resources.ap_ (read by Robolectric).
set -euo pipefail
cd "$(dirname "$0")/.."
unpacked=target/aar-unpacked
gen=target/generated-sources/r
mkdir -p target/classes "$gen" "$unpacked"
res=()
packages=(com.ixrovel.music com.ixrovel.photosgallery com.velvodor.fenster com.ixrovel.music.ytube com.yalantis.ucrop)
for aar in target/aars/*.aar; do
  dir="$unpacked/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d target/classes
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
rm -rf "$gen"/*
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F target/resources.ap_
