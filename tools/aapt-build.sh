#!/usr/bin/env bash
# Explode the AARs Maven copied, put their classes on the class path (target/classes,
# target/test-classes), and compile all resources with Debian's aapt (aapt1).
# Usage: aapt-build.sh <project basedir> <project build dir>
set -euo pipefail
BASE=$1
OUT=$2
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
AAR=$OUT/aar            # main (compile+runtime scope) AARs, from dependency:copy-dependencies
AAR_TEST=$OUT/aar-test  # all scopes; only those not in $AAR go to test-classes
EXP=$OUT/aar-exploded
GEN=$OUT/generated-sources/aapt
APK=$OUT/resources.ap_

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install -y android-framework-res" >&2; exit 1; }

extract() { # extract zip $1 into dir $2
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}
manifest_pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }

rm -rf "$EXP" "$GEN" "$APK"
mkdir -p "$EXP" "$GEN" "$OUT/classes" "$OUT/test-classes"

res_args=()
pkgs=()
for aar in "$AAR"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$EXP/$name
  extract "$aar" "$dir"
  [ -f "$dir/classes.jar" ] && extract "$dir/classes.jar" "$OUT/classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt1 rejects the short form <id name="x"/> ("Found tag id where item is expected")
    find "$dir/res" -path '*/values*/*.xml' -exec \
      sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
  fi
  # an AAR whose R.txt is non-empty has code that uses <its package>.R
  if [ -s "$dir/R.txt" ]; then pkgs+=("$(manifest_pkg "$dir/AndroidManifest.xml")"); fi
done
for aar in "$AAR_TEST"/*.aar; do
  name=$(basename "$aar" .aar)
  [ -f "$AAR/$name.aar" ] && continue
  dir=$EXP/test/$name
  extract "$aar" "$dir"
  [ -f "$dir/classes.jar" ] && extract "$dir/classes.jar" "$OUT/test-classes"
done

extra=$(IFS=:; echo "${pkgs[*]}")
set -x
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FW" \
  -S "$BASE/src/main/res" "${res_args[@]}" \
  -A "$BASE/src/main/assets" \
  -J "$GEN" \
  --extra-packages "$extra" \
  -F "$APK"
{ set +x; } 2>/dev/null

# The app's own R.java is checked in (src/main/java/<pkg>/R.java, ids pinned by res/values/public.xml).
# Fail if aapt assigned any resource that both name a different id (R.java also names resources this
# project does not define), then drop aapt's copy so only the checked-in one compiles.
pkg=$(manifest_pkg "$MANIFEST")
gen_r=$GEN/${pkg//.//}/R.java
src_r=$BASE/src/main/java/${pkg//.//}/R.java
ids() { # "type.name=0x..." for every int field of an R.java
  awk '/class [A-Za-z_]+/ { match($0, /class [A-Za-z_]+/); c = substr($0, RSTART + 6, RLENGTH - 6) }
       /int [A-Za-z_0-9]+ *= *0x/ { s = $0; sub(/.* int /, "", s); n = s; sub(/ *=.*/, "", n)
                                   v = s; sub(/.*= */, "", v); sub(/;.*/, "", v); print c "." n "=" tolower(v) }' "$1" | sort
}
if [ -f "$src_r" ]; then
  bad=$(comm -23 <(ids "$src_r") <(ids "$gen_r") | grep -F -f <(ids "$gen_r" | sed 's/=.*/=/') || true)
  if [ -n "$bad" ]; then
    echo "ERROR: $src_r disagrees with aapt (pin these in res/values/public.xml):" >&2
    for b in $bad; do echo "  checked in: $b   aapt: $(ids "$gen_r" | grep "^${b%%=*}=" || echo missing)" >&2; done
    exit 1
  fi
  rm -f "$gen_r"
fi
