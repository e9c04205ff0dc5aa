#!/bin/bash
# Explodes the AARs copied by maven-dependency-plugin, merges their classes.jar into class
# directories and runs aapt twice: over the library's res + all AAR res (R with non-constant ids,
# so main's classes read them at run time), and over the example app's res and assets among the
# tests + the same folders, for the apk and R that Robolectric runs the tests with.
# Usage: aar-prep.sh <basedir> <build dir> <framework-res.apk>
set -euo pipefail
base=$1; target=$2; fwres=$3
out=$target/aar

package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
explode() { # $1 = dir with *.aar, $2 = class dir to fill; prints "res|package" lines
  local src=$1 classes=$2 a name dir
  rm -rf "$classes"; mkdir -p "$classes"
  shopt -s nullglob
  for a in "$src"/*.aar; do
    name=$(basename "$a" .aar); dir=$out/exploded/$name
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$a" -d "$dir"
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$classes"
    done
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && echo "$dir/res|$(package "$dir/AndroidManifest.xml")"
  done
  rm -rf "$classes/META-INF"
  return 0
}

rm -rf "$out/exploded"
mapfile -t aarres < <(explode "$out/main" "$target/aar-classes")
explode "$out/test" "$target/aar-test-classes" > /dev/null

libs=(); pkgs=()
for l in "${aarres[@]}"; do libs+=(-S "${l%%|*}"); pkgs+=("${l##*|}"); done
extra=$(IFS=:; echo "${pkgs[*]}")
main=$base/src/main/AndroidManifest.xml
test=$base/src/test/AndroidManifest.xml

rm -rf "$target/generated-sources/r" "$target/generated-test-sources/r" "$target/aapt"
mkdir -p "$target/generated-sources/r" "$target/generated-test-sources/r" "$target/aapt/config/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors --non-constant-id \
  -M "$main" -S "$base/src/main/res" "${libs[@]}" -I "$fwres" \
  -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/aapt/main.ap_"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$test" -S "$base/src/test/res" -S "$base/src/main/res" "${libs[@]}" -A "$base/src/test/assets" -I "$fwres" \
  -J "$target/generated-test-sources/r" --extra-packages "$(package "$main"):$extra" -F "$target/aapt/test.ap_"

cat > "$target/aapt/config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$test
android_resource_apk=$target/aapt/test.ap_
android_custom_package=$(package "$test")
PROPS
echo "aar-prep: $(ls "$out/main" | wc -l) main AARs, $(ls "$out/test" 2>/dev/null | wc -l) test AARs, R for ${#pkgs[@]} extra packages"
