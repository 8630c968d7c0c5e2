#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that copy-dependencies put in target/aars:
# their classes go to target/classes, their resources go with the app's through Debian's aapt,
# which writes R (one for each library package) and the resources apk that Robolectric loads.
set -euo pipefail
root=$(pwd)
t=$root/target
rm -rf "$t/aar" "$t/generated-sources/r" "$t/ids"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/ids/values"

res=(-S "$root/src/main/res")
packages=()
for aar in "$t"/aars/*.aar; do
    dir=$t/aar/$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for lib in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$lib" ]; then (cd "$t/classes" && jar xf "$lib"); fi
    done
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 reads neither <id name="x"/> nor a format on an android: attribute
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
        res+=(-S "$dir/res")
    fi
done
# transitionseverywhere carries its own android.util classes, which would shadow the framework's
find "$t/classes/android" -mindepth 1 -maxdepth 1 ! -name support -exec rm -rf {} + 2>/dev/null || true

# every @id/x that a library uses before declaring it
{
    echo '<resources>'
    grep -rhoE '@id/[A-Za-z0-9_]+' "$t/aar" --include='*.xml' | sed 's#@id/##' | sort -u \
        | sed 's#.*#    <item type="id" name="&"/>#'
    echo '</resources>'
} > "$t/ids/values/ids.xml"

extra=$(printf '%s\n' "${packages[@]}" | grep -v '^com.melromex.android$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    "${res[@]}" -S "$t/ids" -A "$root/src/main/assets" --extra-packages "$extra" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
