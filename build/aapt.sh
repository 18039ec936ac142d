#!/usr/bin/env bash
# Explodes the AARs that Maven copied to <target>/aars, unzips their classes onto the class
# path (androidx.test's onto the test class path), and runs Debian's aapt over the app's
# resources and the AARs': it writes R for com.tordalor and for each library package whose
# classes read their own R, and the resource package that Robolectric loads.
set -euo pipefail
target=$1 framework=$2
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res=() pkgs=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar) dir="$target/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$dir"
  case $name in androidx.test.*) dest=$target/test-classes ;; *) dest=$target/classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
  done
  [ "$dest" = "$target/classes" ] || continue
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  uses=0
  if [ -f "$dir/classes.jar" ]; then uses=$(unzip -p "$dir/classes.jar" | grep -ac "${pkg//.//}/R\\$" || true); fi
  if [ "$uses" -gt 0 ]; then pkgs+=("$pkg"); fi
done
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${assets[@]}" \
  -S src/main/res "${res[@]}" -I "$framework" -J "$target/generated-sources/r" \
  -F "$target/tordalor.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# The project keeps its own com/tordalor/Manifest.java.
rm -f "$target/generated-sources/r/com/tordalor/Manifest.java"
