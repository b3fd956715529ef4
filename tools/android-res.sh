#!/usr/bin/env bash
# Android part of the Maven build (called by exec-maven-plugin in generate-sources, after
# maven-dependency-plugin copied the resolved AARs to target/aar-files/{main,test}/):
#   - install Debian's aapt + framework-res.apk when missing
#   - unpack each AAR to target/aars/<groupId.artifactId-version>/
#   - extract each AAR's classes.jar (+ libs/*.jar) into target/classes (main) or target/test-classes (test-only AARs)
#   - aapt v1: the app's R.java + R.txt -> target/generated-sources/r, resource table -> target/resources.ap_;
#     r_libs.py then writes an R.java for every AAR package (its R.txt symbols, the app's ids)
#     (aapt -I is Debian's API-29 framework-res.apk; aar_res_sanitize.py adapts the AAR resources to it)
#   - merge_manifest.py: the app's manifest with the AARs' components -> target/AndroidManifest.xml, which aapt
#     compiles into resources.ap_ (Robolectric reads the package's components and meta-data from there)
# Usage: android-res.sh <basedir> <build-dir>
set -euo pipefail
BASEDIR=$(cd "${1:-.}" && pwd); BUILD=${2:-$BASEDIR/target}
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null 2>&1 || ! command -v unzip >/dev/null 2>&1 || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "[android-res] installing aapt, android-framework-res and unzip with apt-get"
  SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo
  export DEBIAN_FRONTEND=noninteractive
  $SUDO apt-get install -y -q aapt android-framework-res unzip >/dev/null 2>&1 \
    || { $SUDO apt-get update -q >/dev/null && $SUDO apt-get install -y -q aapt android-framework-res unzip >/dev/null; }
fi

unpack() {  # $1 = dir with *.aar, $2 = where the classes go
  local src=$1 classes=$2 aar name dir j
  mkdir -p "$classes"
  for aar in "$src"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); dir=$BUILD/aars/$name
    if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir"   # not `jar xf`: 190 JVM starts cost ~45 s
      if [ -d "$dir/res" ]; then python3 "$(dirname "$0")/aar_res_sanitize.py" "$dir/res"; fi
      for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$classes"
      done
      touch "$dir/.unpacked"
    fi
  done
}
unpack "$BUILD/aar-files/main" "$BUILD/classes"
unpack "$BUILD/aar-files/test" "$BUILD/test-classes"

# Resource dirs: the app's first (first match wins in aapt v1), then each main AAR with a non-empty res/.
RES_ARGS=(-S "$BASEDIR/src/main/res" -S "$BASEDIR/stubs/res")
AARS=()
for aar in "$BUILD"/aar-files/main/*.aar; do
  d=$BUILD/aars/$(basename "$aar" .aar); AARS+=("$d")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
done

python3 "$(dirname "$0")/merge_manifest.py" "$BASEDIR/src/main/AndroidManifest.xml" "$BUILD/AndroidManifest.xml" "${AARS[@]}"

GEN=$BUILD/generated-sources/r
AP=$BUILD/resources.ap_
if [ -f "$AP" ] && [ -d "$GEN" ] && [ -z "$(find "$BASEDIR/src/main/res" "$BASEDIR/stubs/res" "$BASEDIR/src/main/AndroidManifest.xml" \
      "$BUILD/aar-files" "$(dirname "$0")" -newer "$AP" -print -quit)" ]; then
  echo "[android-res] resources up to date, aapt skipped"; exit 0
fi
rm -rf "$GEN"; mkdir -p "$GEN"
# stubs/res holds the resources of the unserved com.hjq.base module; the decompiled code reads the app's
# resources through com.hjq.base.R as well, so that package gets a full copy of the app's R.
echo "[android-res] aapt with $((${#RES_ARGS[@]} / 2)) res dirs"
aapt package -f -m --auto-add-overlay \
  -M "$BUILD/AndroidManifest.xml" -I "$FRAMEWORK_RES" "${RES_ARGS[@]}" \
  --extra-packages com.hjq.base -J "$GEN" --output-text-symbols "$GEN" -F "$AP"
python3 "$(dirname "$0")/r_libs.py" "$GEN" "${AARS[@]}"
echo "[android-res] R.java files: $(find "$GEN" -name R.java | wc -l), $(du -sh "$GEN" | cut -f1)"
