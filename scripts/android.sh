#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: the AAR classes on the class path, R made by
# Debian's aapt from the app's and the AARs' resources, and the resource package that Robolectric
# loads (manifest, resources, assets).
#   prepare   (generate-sources)      AAR classes into target/classes, R.java into target/generated-sources/r
#   package   (process-test-classes)  target/resources.ap_ and Robolectric's test_config.properties
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
MANIFEST=$PWD/src/main/AndroidManifest.xml

# Unpacks every AAR once; collects its res folder and its package (when it has an R.txt).
unpack_aars() {
  RES_ARGS=(-S "$PWD/src/main/res")
  PACKAGES=()
  mkdir -p "$T/aar" "$T/classes"
  for aar in "$T"/aars/*.aar; do
    local dir="$T/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
      unzip -q -o "$aar" -d "$dir"
      [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes"
      for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"; done
      [ -d "$dir/res" ] && fix_res "$dir/res"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
      PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
  declare_ids
  RES_ARGS+=(-S "$T/res-ids")
}

# aapt1 can't read these aapt2-era forms.
fix_res() {
  find "$1" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr[^>]*name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
    -e 's#(<attr)[[:space:]]+format="[^"]*"([^>]*name="android:[^"]*")#\1\2#g'
}

# Layouts that use @id/x before any @+id/x: every @+id name is declared as an id item.
declare_ids() {
  mkdir -p "$T/res-ids/values"
  {
    echo '<?xml version="1.0" encoding="utf-8"?><resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_]+' "$PWD/src/main/res" "$T"/aar/*/res 2>/dev/null \
      | sed 's#@+id/##' | sort -u | sed 's#.*#<item type="id" name="&"/>#'
    echo '</resources>'
  } > "$T/res-ids/values/ids.xml"
}

aapt_package() {
  local IFS=:
  aapt package -f -m --auto-add-overlay -M "$MANIFEST" "${RES_ARGS[@]}" \
    -I "$FRAMEWORK" --extra-packages "${PACKAGES[*]}" "$@"
}

case "${1:-}" in
  prepare)
    unpack_aars
    mkdir -p "$T/generated-sources/r"
    aapt_package -J "$T/generated-sources/r"
    ;;
  package)
    unpack_aars
    mkdir -p "$T/assets"
    aapt_package -A "$T/assets" -F "$T/resources.ap_"
    mkdir -p "$T/test-classes/com/android/tools"
    cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=com.elratra.app.pocketthesaurus
PROPS
    ;;
  *) echo "usage: $0 prepare|package" >&2; exit 2 ;;
esac
