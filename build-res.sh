#!/usr/bin/env bash
# Android resources and AAR classes for a plain Maven build.
# Run by exec-maven-plugin in generate-sources, right after maven-dependency-plugin:build-classpath
# has written the paths of every resolved AAR (all scopes) to target/aars.txt, ':'-separated.
#   1. unzips each AAR to target/aar/<artifact>-<version>/ and its classes.jar (+ libs/*.jar)
#      into target/classes, which kotlinc, javac and surefire all have on their class path;
#   2. rewrites the few aapt2-only forms in the AARs' res/ that aapt 10 (aapt1) rejects;
#   3. runs aapt once over src/main/res + every AAR's res/ (and assets/), writing R.java for the app package and
#      for each AAR package that has resources (target/generated-sources/r) and the binary
#      resource APK target/resources.ap_ that Robolectric loads (test_config.properties).
#   0. copies src/main/java, less the files named in build-exclude.txt (files that don't compile
#      yet), to target/src-main: the one source tree kotlinc and javac compile.
# Needs: bash, unzip, perl, find, awk, sed, aapt (Debian packages aapt + android-framework-res).
set -euo pipefail
base=$1        # ${project.basedir}
target=$2      # ${project.build.directory}
framework=$3   # /usr/share/android-framework-res/framework-res.apk

aars=$target/aar
gen=$target/generated-sources/r
classes=$target/classes
idres=$target/aar-ids/res

# target/classes is emptied on every build so that no class of an AAR version that has left the
# dependency tree stays behind (kotlinc and javac recompile the module anyway).
rm -rf "$gen" "$aars" "$classes" "$target/aar-ids" "$target/src-main"

# 0. the compiled source tree: src/main/java less build-exclude.txt (a path a line, # comments;
#    a path ending in / leaves out a whole folder)
cp -r "$base/src/main/java" "$target/src-main"
sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$base/build-exclude.txt" | while read -r p; do
  if [ -n "$p" ]; then rm -rf "$target/src-main/$p"; fi
done
mkdir -p "$gen" "$aars" "$classes" "$idres/values"

# 1. unpack, in Maven's dependency order (that order is also aapt's -S precedence)
IFS=: read -r -a aar_files < "$target/aars.txt" || true   # the file has no final newline
dirs=()
for f in "${aar_files[@]}"; do
  d=$aars/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$classes"; fi
  done
  dirs+=("$d")
done

# 2. aapt1 compatibility of the AARs' res/ (edits the unpacked copies only)
#  a) <id name="x"/> (lifecycle >= 2.3, savedstate >= 1.1)          -> <item type="id" name="x"/>
#  b) <attr name="android:x" format="f"/> inside declare-styleable (constraintlayout 2.x)
#     "Attribute android:x has already been defined"                  -> drop format=
#  c) <dimen name="x">30%</dimen> (material 1.6) "Fraction types not allowed"
#                                                  -> <item name="x" type="dimen" format="fraction">
find "$aars" -path '*/res/values*' -name '*.xml' -exec perl -pi -e '
  s{<id\s+name=}{<item type="id" name=}g;
  s{(<attr\b[^>]*?)\s+format="[^"]*"([^>]*?name="android:)}{$1$2}g;
  s{(<attr\b[^>]*?name="android:[^"]*"[^>]*?)\s+format="[^"]*"}{$1}g;
  s{<dimen name="([^"]+)">(-?[0-9.]+%p?)</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;
' {} +
#  d) folders qualified -v30 and up (material 1.6 values-v31/color-v31 use API 31 framework
#     colours that API 29's framework-res.apk lacks): remove them
find "$aars" -mindepth 3 -maxdepth 3 -type d -path '*/res/*' -regex '.*-v[3-9][0-9]\(-.*\)?$' \
  -exec rm -rf {} +
#  e) aapt1 wants every @id/x declared before it is used (material >= 1.3 layouts refer to ids
#     declared further down): declare every id listed in the AARs' R.txt in one extra values file
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  cat "$aars"/*/R.txt 2>/dev/null | awk '$1 == "int" && $2 == "id" { print $3 }' | sort -u |
    sed 's|.*|  <item type="id" name="&"/>|'
  echo '</resources>'
} > "$idres/values/aar_ids.xml"

# 3. one aapt run: app res first (it overrides libraries), then each AAR's res
res_args=()
packages=()
for d in "${dirs[@]}"; do
  # the old support library's res (package android.support.*) is androidx core's under the same
  # names, some attrs in clashing formats: aapt takes androidx's; the support R classes still come
  if [ -d "$d/res" ] && ! grep -qs 'package="android\.support\.' "$d/AndroidManifest.xml"; then
    res_args+=(-S "$d/res")
  fi
  # an AAR gets its own R class if it has resources (non-empty R.txt)
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    if [ -n "$pkg" ]; then packages+=("$pkg"); fi
  fi
done
packages+=(com.zenviria.transmission ja.burhanrashid52.photoeditor)   # app code that reads these packages' R
extra=()
if [ ${#packages[@]} -gt 0 ]; then extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")"); fi
assets=()
if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi
for d in "${dirs[@]}"; do   # AARs' assets too (the date picker's font)
  if [ -d "$d/assets" ]; then assets+=(-A "$d/assets"); fi
done

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" -S "$idres" \
  "${assets[@]}" \
  -J "$gen" "${extra[@]}" \
  -F "$target/resources.ap_"
