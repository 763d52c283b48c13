#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied (classes into target/classes or
# target/test-classes, resources beside them) and runs aapt once to make R and the resource apk.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/aar
res=(-S src/main/res)
packages=()
for aar in $t/aars/main/*.aar $t/aars/test/*.aar; do
  name=$(basename "$aar" .aar)
  if [[ $aar == $t/aars/test/* ]]; then
    [[ -e $t/aars/main/$name.aar ]] && continue
    out=$t/test-classes
  else
    out=$t/classes
  fi
  dir=$t/aar/$name
  rm -rf "$dir"; unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [[ -e $jar ]] && unzip -q -o "$jar" -d "$out"
  done
  if [[ $out == $t/classes && -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]]; then
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  ${extra:+--extra-packages "$extra"} -F $t/app-res.ap_
