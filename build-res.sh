#!/usr/bin/env bash
# Builds what Maven can't: puts each aar's classes on the classpath, fixes the libraries' aapt2-only
# resource syntax for Debian's aapt, and writes R for the app and every library with the resource apk.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target A=$PWD/target/aars
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"
S=() packages=()
for aar in "$A"/*.aar; do
    d=${aar%.aar}/
    [ -d "$d" ] || unzip -qo "$aar" -d "$d"
    dest=$T/classes; [[ $d == *monitor* ]] && dest=$T/test-classes
    for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && (cd "$dest" && jar xf "$j"); done
    if [ -d "$d"res ]; then
        find "$d"res -name '*.xml' -path '*values*' -exec sed -i \
            -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
        S+=(-S "${d}res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
    --auto-add-overlay --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
