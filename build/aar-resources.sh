#!/bin/bash
# Unpacks the AARs that copy-dependencies put in target/aar/{main,test}: their classes.jar (and libs/*.jar)
# go into target/classes or target/test-classes; the app's res, the AARs' res and src/main/assets go
# through Debian's aapt, which writes R.java (app package plus --extra-packages) and target/app-resources.apk.
# Usage: aar-resources.sh <target dir> <project dir> <framework-res.apk>
set -e
T=$1; B=$2; FW=$3; JAR=${JAR:-jar}
RES=(); PKGS=()
for scope in main test; do
    out=$T/classes; [ $scope = test ] && out=$T/test-classes
    mkdir -p "$out"
    for aar in "$T"/aar/$scope/*.aar; do
        [ -e "$aar" ] || continue
        d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"
        (cd "$d" && "$JAR" xf "$aar")
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$j" ]; then (cd "$out" && "$JAR" xf "$j"); fi
        done
        if [ $scope = main ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
            # aapt v1 knows only <item type="id" name="x"/>, not aapt2's <id name="x"/>
            find "$d/res" -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
            RES+=(-S "$d/res")
            PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
        fi
    done
done
GEN=$T/generated-sources/r
mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
    -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${RES[@]}" -A "$B/src/main/assets" \
    -I "$FW" -J "$GEN" -F "$T/app-resources.apk"
