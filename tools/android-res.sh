#!/usr/bin/env bash
# Android build step for a plain Maven build; the pom runs it (exec-maven-plugin, generate-sources)
# after maven-dependency-plugin has copied every AAR into target/aar/main and target/aar/test.
#  1. unpacks each AAR; its classes.jar (and libs/*.jar) are extracted into target/classes
#     (test-only AARs: target/test-classes), which puts them on javac's and surefire's class path
#  2. runs Debian's aapt over src/main/res plus every AAR's res/ (first -S wins, --auto-add-overlay),
#     writing R.java for the manifest package, for every extra package named by the pom and for
#     every library package (--extra-packages), and packing target/resources.ap_
#  3. writes com/android/tools/test_config.properties, which tells Robolectric where the manifest
#     and the resources apk are
# Usage: android-res.sh BASEDIR BUILDDIR [EXTRA_R_PACKAGES, colon-separated]
# Needs: bash, unzip, aapt (apt: aapt), framework-res.apk (apt: android-framework-res).
set -euo pipefail
BASE=$1; OUT=$2; EXTRA=${3:-}
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
command -v "$AAPT" >/dev/null || { echo "android-res.sh: $AAPT not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "android-res.sh: $FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

EXP=$OUT/aar-exploded; GEN=$OUT/generated-sources/r; CFG=$OUT/generated-test-resources/robolectric
rm -rf "$EXP" "$GEN" "$CFG"
mkdir -p "$EXP" "$GEN" "$CFG/com/android/tools" "$OUT/classes" "$OUT/test-classes"
shopt -s nullglob

pkgs=()      # R packages of the libraries that have resources
resdirs=()   # their res/ folders
unpack() {   # $1 = .aar, $2 = where its classes go
  local d pkg j
  d=$EXP/$(basename "$1" .aar)
  mkdir -p "$d"; unzip -q -o "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt (v1) does not know aapt2's short form <id name="x"/>.
    # android:lStar (API 31, androidx.core >= 1.7) is missing from the API 29 framework-res.apk:
    # an app attr named android_lStar gives R.styleable.ColorStateListItem_android_lStar all the same.
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
    resdirs+=("$d/res"); [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
  return 0
}
for a in "$OUT"/aar/main/*.aar; do unpack "$a" "$OUT/classes"; done
for a in "$OUT"/aar/test/*.aar; do
  [ -f "$OUT/aar/main/$(basename "$a")" ] || unpack "$a" "$OUT/test-classes"
done

extra=$(printf '%s\n' ${EXTRA//:/ } "${pkgs[@]}" | grep -v '^$' | sort -u | paste -sd: -)
args=(package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FRAMEWORK" -J "$GEN" -F "$OUT/resources.ap_")
[ -n "$extra" ] && args+=(--extra-packages "$extra")
[ -d "$BASE/src/main/res" ] && args+=(-S "$BASE/src/main/res")   # the app's res first: it wins
for r in "${resdirs[@]}"; do args+=(-S "$r"); done
[ -d "$BASE/src/main/assets" ] && args+=(-A "$BASE/src/main/assets")
"$AAPT" "${args[@]}"

cat > "$CFG/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
PROPS
