#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks each AAR's classes onto the class path
# (test-only AARs onto the test class path) and links the app's res and assets with every AAR's
# res in one aapt run, giving the R classes and target/resources.ap_ that Robolectric loads.
# $1: the framework-res.apk that aapt links against.
set -euo pipefail
framework=$1
out=target
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/classes" "$out/test-classes" "$out/generated-sources/r"

res=()
packages=()
i=0
for aar in $(tr ':' '\n' < "$out/aars-test.txt"); do
    i=$((i + 1))
    dir="$out/aar/$i"
    unzip -qo "$aar" -d "$dir"
    if grep -qF "$aar" "$out/aars-main.txt"; then dest="$out/classes"; else dest="$out/test-classes"; fi
    # Some AARs ship an empty classes.jar and keep their classes in libs/.
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if unzip -Z1 "$jar" > /dev/null 2>&1; then unzip -qo "$jar" -d "$dest"; fi
    done
    if [ "$dest" = "$out/classes" ] && [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res[@]}" -A src/main/assets \
    -J "$out/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$out/resources.ap_"
