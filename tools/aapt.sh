#!/usr/bin/env bash
# Compiles the app's and the AARs' res/ with Debian's aapt2 into resources.ap_ and the R classes.
# Usage: aapt.sh <build dir> <project dir> <framework-res.apk>
set -euo pipefail
B=$1; P=$2; FW=$3
rm -rf "$B/res-flat" "$B/generated-sources/r"; mkdir -p "$B/res-flat" "$B/generated-sources/r"
libs=(); pkgs=com.stealthmail.client   # aEmailAccountSetup reads com.stealthmail.client.R
for d in "$B"/aars/*/; do
  n=$(basename "$d"); p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  # the R classes checked in under src/main/java/androidx keep theirs
  [ -f "$P/src/main/java/${p//.//}/R.java" ] || pkgs="$pkgs:$p"
  [ -d "$d/res" ] || continue
  aapt2 compile --dir "$d/res" -o "$B/res-flat/$n.zip"; libs+=("$B/res-flat/$n.zip")
done
aapt2 compile --dir "$P/src/main/res" -o "$B/res-flat/app.zip"
# the numeric ids of those checked-in R classes stay as they are
grep -ho 'class [a-z]* \|int [A-Za-z_0-9]* = 0x[0-9a-f]*' $(find "$P/src/main/java/androidx" -name R.java) \
  | awk '/^class/ {t=$2; next} t != "styleable" {n=$2; if (t == "style") gsub(/_/, ".", n); print "com.app.stealthmail:" t "/" n " = " $4}' | sort -u > "$B/stable-ids.txt"
aapt2 link --warn-manifest-validation -I "$FW" --manifest "$P/src/main/AndroidManifest.xml" --auto-add-overlay --extra-packages "$pkgs" \
  --stable-ids "$B/stable-ids.txt" -A "$P/src/main/assets" --java "$B/generated-sources/r" -o "$B/resources.ap_" \
  "${libs[@]}" -R "$B/res-flat/app.zip"
