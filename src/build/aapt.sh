#!/bin/bash
# Unpacks the aars, puts their classes on the classpath, and makes R (for the app and every
# library package that reads its own R) and the resource package Robolectric loads, with
# Debian's aapt, in one call.
# Usage: aapt.sh <dir of copied aars> <classes dir> <R source dir> <resource package>
set -e
aars=$1; classes=$2; gen=$3; out=$4
base=$(cd "$(dirname "$0")/../main" && pwd)
mkdir -p "$classes" "$gen"
for a in $(find "$aars" -name '*.aar' | sort); do
    d=${a%.aar}
    if [ ! -d "$d" ]; then
        unzip -q -o "$a" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
        for j in "$d/classes.jar" "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/*' -d "$classes"
        done
    fi
done
args=(); pkgs=()
# AndroidX res redefines support-library attributes with other formats: left out (build notes).
for m in $(find "$aars" -name AndroidManifest.xml -not -path "$aars/androidx/*" | sort); do
    d=$(dirname "$m")
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
    args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)")
done
aapt package -f -m --auto-add-overlay -M "$base/AndroidManifest.xml" -S "$base/res" "${args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
    --custom-package com.lorsalix.android.queeryme \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$out"
# aapt also writes a Manifest class for the app's own permission; the sources already hold it.
find "$gen" -name Manifest.java -delete
