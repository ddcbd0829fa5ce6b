#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and runs aapt,
# which makes R (for the app, com.syritec.ui and every AAR with resources) and target/resources.ap_.
set -euo pipefail
fw="$1"
t=target
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r"
res=() pkgs=(com.syritec.ui)
for a in "$t"/aar-files/*.aar; do
  n=$(basename "$a" .aar)
  d="$t/aar/$n"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$t/classes" -x "META-INF/*" || true; fi
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I "$fw" -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
