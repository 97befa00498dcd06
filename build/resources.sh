#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AAR libraries, puts their classes on the
# class paths, compiles the app's and the libraries' resources with Debian's aapt into R classes and a
# resources apk, and tells Robolectric where that apk is.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1: folder of .aar files; $2: where their classes go; $3: names to skip
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    if [ -n "${3:-}" ] && grep -qx "$name" "$3"; then continue; fi
    dir="${aar%.aar}"
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; fi
    done
  done
}

mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/merged-assets
unpack $T/aars/main $T/classes
ls $T/aars/main | sed -n 's/\.aar$//p' > $T/aars/main-names.txt
unpack $T/aars/test $T/test-classes $T/aars/main-names.txt

# aapt v1 reads three things in the libraries' res that aapt2 accepts: fix them in place.
packages=()
resdirs=()
for dir in $T/aars/main/*/; do
  res="${dir}res"
  [ -d "$res" ] && [ -n "$(ls -A "$res")" ] || continue
  find "$res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
    's/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g; s/<attr format="[^"]*" name="(android:[^"]+)"/<attr name="$1"/g; s/<attr name="(android:[^"]+)" format="[^"]*"/<attr name="$1"/g' {} +
  find "$res" \( -path '*/layout*' -o -path '*/xml*' \) -name '*.xml' -exec perl -pi -e 's/="\@id\//="\@+id\//g' {} +
  resdirs+=(-S "$res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${dir}AndroidManifest.xml" | head -1)")
  if [ -d "${dir}assets" ]; then cp -r "${dir}assets/." $T/merged-assets/; fi
done
if [ -d src/main/assets ]; then cp -r src/main/assets/. $T/merged-assets/; fi
mkdir -p src/main/res

packages+=(com.welsavio.calendardatepicker)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${resdirs[@]}" -A $T/merged-assets \
  --extra-packages "$extra" -J $T/generated-sources/r -F $T/app-resources.apk

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/app-resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.welsavio.fmpmobile_android
PROPS
