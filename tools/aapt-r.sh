#!/usr/bin/env bash
# Generates R.java (app package + one R per AAR package) and the binary resource apk
# (target/resources.ap_) with Debian's aapt v1, from src/main/res plus the res/ of every
# AAR that maven-dependency-plugin copied into target/aar/main/ (unzipped here to target/aar/main/<artifact>/).
# Usage: aapt-r.sh <project basedir> <build directory>
set -euo pipefail
base=$1
target=$2
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
gen="$target/generated-sources/r"

command -v aapt >/dev/null || { echo "aapt not found: run tools/install-deps.sh (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework not found: apt-get install android-framework-res" >&2; exit 1; }

command -v unzip >/dev/null || { echo "unzip not found: run tools/install-deps.sh" >&2; exit 1; }

# unzip each AAR that maven-dependency-plugin copied into target/aar/{main,test}/
for aar in "$target"/aar/main/*.aar "$target"/aar/test/*.aar; do
  [ -f "$aar" ] || continue
  dir=${aar%.aar}
  rm -rf "$dir"; mkdir -p "$dir"
  # status 11 = "no file matched" for an optional pattern (an AAR without libs/ or res/)
  unzip -q -o "$aar" classes.jar 'libs/*.jar' 'res/*' AndroidManifest.xml R.txt -d "$dir" || [ $? -eq 11 ]
done

# AAR res is written for aapt2; rewrite the aapt2-only forms that aapt v1 rejects:
#  <id name="x"/>                      -> <item type="id" name="x"/>   ("Found tag id where item is expected")
#  <attr format="float" name="android:alpha"/> inside a styleable -> no format ("already been defined")
find "$target"/aar/main/*/res -path '*/values*/*.xml' -type f -print0 2>/dev/null |
  xargs -0 -r sed -i -E \
    -e 's#<id name="#<item type="id" name="#g' -e 's#</id>#</item>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g'
#  layouts of AARs built on the old support library name its views: their AndroidX classes
find "$target"/aar/main/*/res -path '*/layout*/*.xml' -type f -print0 2>/dev/null |
  xargs -0 -r sed -i -e 's#android\.support\.v7\.widget\.RecyclerView#androidx.recyclerview.widget.RecyclerView#g' \
    -e 's#android\.support\.v7\.widget\.AppCompat#androidx.appcompat.widget.AppCompat#g'
#  "@id/x" naming an id that is declared further down the same layout -> "@+id/x"
find "$target"/aar/main/*/res \( -path '*/layout*/*.xml' -o -path '*/xml*/*.xml' -o -path '*/menu*/*.xml' \) -type f -print0 2>/dev/null |
  xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'

res_args=(-S "$base/src/main/res")
pkgs=()
for dir in "$target"/aar/main/*/; do
  dir=${dir%/}
  manifest="$dir/AndroidManifest.xml"
  [ -f "$manifest" ] || continue
  pkg=$(tr '\n' ' ' < "$manifest" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  has_res=false
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
    has_res=true
    res_args+=(-S "$dir/res")
  fi
  # an R class is needed for every AAR whose code refers to R (R.txt not empty)
  if $has_res || [ -s "$dir/R.txt" ]; then
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx 'com.elralix.xgps.client.app' | paste -sd: -)

rm -rf "$gen"
mkdir -p "$gen"
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -I "$framework" \
  -J "$gen" \
  --extra-packages "$extra" \
  -F "$target/resources.ap_"
