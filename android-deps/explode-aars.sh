#!/usr/bin/env bash
# Unpacks AARs copied by maven-dependency-plugin: their classes (classes.jar, libs/*.jar) into a classes folder,
# their res folders (for aapt's -S) and the packages that have an R class (for aapt's --extra-packages).
# Usage: explode-aars.sh AAR_DIR CLASSES_DIR [RES_OUT_DIR]
set -euo pipefail
aars=$1; classes=$2; resout=${3:-}
work=$(dirname "$aars")/aar-unpacked
rm -rf "$work"; mkdir -p "$work" "$classes"
[ -z "$resout" ] || { rm -rf "$resout"; mkdir -p "$resout"; : > "$resout/packages.txt"; }
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$work/$name"
    for jar in "$work/$name"/classes.jar "$work/$name"/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -qo "$jar" -d "$classes" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' \
            'module-info.class' 'META-INF/versions/*/module-info.class'
    done
    [ -n "$resout" ] || continue
    if [ -d "$work/$name/res" ] && [ -n "$(ls -A "$work/$name/res")" ]; then
        mkdir -p "$resout/$name"
        cp -r "$work/$name/res" "$resout/$name/res"
        # aapt 10 wants <item type="id"> where newer AARs write <id name="..."/>.
        find "$resout/$name/res" -name '*.xml' -path '*values*' -exec \
            sed -i -E 's#<id name="([^"]+)" ?/>#<item name="\1" type="id"/>#g' {} +
    fi
    if [ -s "$work/$name/R.txt" ]; then
        sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/$name/AndroidManifest.xml" | head -1 >> "$resout/packages.txt"
    fi
done
