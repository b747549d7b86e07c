#!/usr/bin/env bash
# Android resources + AAR classes for a plain Maven build. Run by exec-maven-plugin in
# generate-sources, after maven-dependency-plugin:copy-dependencies has copied every AAR
# to target/aar-in/<scope>/ (compile, runtime, test).   Needs: apt-get install aapt android-framework-res unzip
#  1. unzip each AAR to target/aar/<name>/; its classes.jar (+ libs/*.jar) goes into
#     target/classes (compile/runtime scope) or target/test-classes (test scope)
#  2. aapt package: app manifest + app res + each AAR's res (+ app and AAR assets, merged: aapt takes one -A)
#     -> R.java for the app and for every library package, and target/resources.ap_
#  3. target/test-classes/com/android/tools/test_config.properties for Robolectric (binary resources)
set -euo pipefail
T=${1:?target dir}; B=${2:?base dir}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}   # API 29
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f "$FW" ] \
  || { echo "aar.sh: needs apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }

X="$T/aar"; rm -rf "$X"; mkdir -p "$X"
AS="$T/merged-assets"; rm -rf "$AS"; mkdir -p "$AS"
[ -d "$B/src/main/assets" ] && cp -r "$B/src/main/assets/." "$AS/"
RES=(-S "$B/src/main/res"); PKGS=()
for scope in compile runtime test; do
  [ -d "$T/aar-in/$scope" ] || continue
  out="$T/classes"; [ $scope = test ] && out="$T/test-classes"; mkdir -p "$out"
  for aar in "$T/aar-in/$scope"/*.aar; do
    d="$X/$(basename "$aar" .aar)"; unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
    done
    [ $scope = test ] && continue          # test AARs: classes only, no resources
    if [ -d "$d/assets" ]; then cp -rn "$d/assets/." "$AS/"; fi   # e.g. icon fonts
    if [ -d "$d/res" ]; then
      RES+=(-S "$d/res")
      # aapt v1 (Debian 10.0.0) fixes: it knows no <id name=".."/> (AGP 4+ writes it, e.g. lifecycle 2.3),
      # and rejects a format on an android: attr in a declare-styleable (constraintlayout 2.x)
      sed -i -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
             -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' \
             -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' \
             "$d"/res/values*/*.xml 2>/dev/null || true
    fi
    # an R class for every library that has resources of its own (non-empty R.txt)
    if [ -s "$d/R.txt" ]; then
      PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
rm -rf "$T/aar-in"   # copied afresh by every build: a changed version leaves no stale AAR behind

ASSETS=(); [ -n "$(ls -A "$AS")" ] && ASSETS=(-A "$AS")
EXTRA=(); [ ${#PKGS[@]} -gt 0 ] && EXTRA=(--extra-packages "$(IFS=:; echo "${PKGS[*]}")")
GEN="$T/generated-sources/aapt"; rm -rf "$GEN"; mkdir -p "$GEN"
set -x
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" "${RES[@]}" "${ASSETS[@]}" \
  -I "$FW" -J "$GEN" -F "$T/resources.ap_" "${EXTRA[@]}"
{ set +x; } 2>/dev/null

CFG="$T/test-classes/com/android/tools"; mkdir -p "$CFG"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$B/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$CFG/test_config.properties"
