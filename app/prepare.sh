#!/bin/bash
# Copies the app's sources into target/src, less the files listed in excluded-sources.txt (those
# that don't compile yet), then compiles the manifest and res/ with every library's res through
# Debian's aapt: R.java for the manifest's package, for each package the code imports R from and
# for each library's package (all with the same ids), and the resource apk Robolectric loads.
set -e
app=$(cd "$(dirname "$0")" && pwd)
main=$app/../src/main
out=$app/target
rm -rf "$out/src"
mkdir -p "$out/src"
grep -v '^#' "$app/excluded-sources.txt" | sed '/^$/d' > "$out/excluded.list"
tar -C "$main/java" --exclude-from="$out/excluded.list" -cf - . | tar -C "$out/src" -xf -

res=(-S "$main/res")
pkgs=(agi.app agi.apiclient agi.analytics agi.billing agi.push agi.product agi.util com.facebook com.localytics.androidx)
for d in "$app"/../libs/target/aar/*; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
done
assets=()
[ -d "$main/assets" ] && assets=(-A "$main/assets")
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/src" -F "$out/resources.ap_" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
