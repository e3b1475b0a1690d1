#!/bin/sh
# Unpacks the AARs that Maven copied, puts their classes where javac and surefire see them,
# and runs aapt once to make the R classes and the resource apk that Robolectric loads.
# Usage: build-resources.sh <aar dir> <classes dir> <generated sources dir> <resources apk>
set -e
aars="$1"; classes="$2"; generated="$3"; apk="$4"
base=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$classes" "$generated" "$aars/unpacked"
res_args=""; packages=""
for aar in "$aars"/*.aar; do
  [ -e "$aar" ] || continue
  dir="$aars/unpacked/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args="$res_args -S $dir/res"
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages="$packages:$package"
  fi
done
aapt package -f -m --auto-add-overlay \
  --extra-packages "com.lanmezo.extras.qos$packages" \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" $res_args \
  -J "$generated" -F "$apk"
