#!/usr/bin/env bash
# Build step (called by pom.xml): unpacks the AndroidX AARs that Maven copied to target/aar,
# puts their classes on the class path, and has Debian's aapt make jalnevia.activity.R and the
# resource package (target/resources.ap_) that Robolectric reads.
set -euo pipefail
base=$1; target=$2; framework=$3
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=(); packages=()
for aar in $(find "$target/aar" -name '*.aar' | sort); do
  dir="${aar%.aar}"
  [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"; }
  # the test-scope AARs that Robolectric brings go with the test classes
  case "$aar" in */monitor-*|*/espresso-*|*/core-1.*-alpha*|*/androidx.test*) out="$target/test-classes";; *) out="$target/classes";; esac
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$out"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res_args[@]}" -I "$framework" ${extra:+--extra-packages "$extra"} \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
# src/main/java holds jalnevia.activity.Manifest (the permission names) already
rm -f "$target/generated-sources/r/jalnevia/activity/Manifest.java"
