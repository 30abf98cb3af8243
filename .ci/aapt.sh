#!/usr/bin/env bash
# Unpacks the AAR dependencies (their classes onto the class paths) and runs Debian's aapt over the
# app's resources and theirs: R for every package, and the resources apk that Robolectric loads.
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes" "$target/aar-unpacked" "$target/generated-sources/r"
res=(-S "$root/src/main/res")
packages=com.wellatec.jdfeedback
for aar in "$target"/aars-all/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar-unpacked/$name"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    out="$target/classes"
    [ -e "$target/aars/$name.aar" ] || out="$target/test-classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    [ -e "$target/aars/$name.aar" ] || continue
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages="$packages:$package"
done
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" -I "$framework" "${res[@]}" \
    -A "$root/src/main/assets" -J "$target/generated-sources/r" -F "$target/goharvest.ap_" \
    --extra-packages "$packages"
