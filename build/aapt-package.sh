#!/usr/bin/env bash
# Packs a manifest and res folders with Debian's aapt into a resources apk (and R.java when an R folder is given).
# The module's own res folders come first (aapt: the first match takes precedence), then the AARs' res folders
# unpacked by android-deps; R is written for the module's package, every AAR package with an R and the packages
# named in EXTRA_R_PACKAGES (colon-separated, e.g. a library whose res folder an app packs).
# Usage: [EXTRA_R_PACKAGES=a:b] aapt-package.sh MANIFEST OUT_APK R_JAVA_DIR|- RES_DIR...
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
deps=$here/../android-deps/target
manifest=$1; apk=$2; rdir=$3; shift 3
args=(package -f --auto-add-overlay --non-constant-id -M "$manifest" -F "$apk"
      -I /usr/share/android-framework-res/framework-res.apk -I "$deps/android-extras.apk")
for res in "$@" "$deps"/aar-res/*/res; do args+=(-S "$res"); done
if [ "$rdir" != "-" ]; then
    mkdir -p "$rdir"
    args+=(-m -J "$rdir" --extra-packages "$(paste -sd: "$deps/aar-res/packages.txt")${EXTRA_R_PACKAGES:+:$EXTRA_R_PACKAGES}")
fi
mkdir -p "$(dirname "$apk")"
aapt "${args[@]}" 2>&1 | grep -v 'ResTable_typeSpec entry count inconsistent' || true
test -f "$apk"
