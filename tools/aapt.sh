#!/bin/sh
# Unpacks the AAR libraries into target/aar, puts their classes into target/aar-classes (copied into
# target/classes), compiles src/main/res with their resources into target/resources.ap_ and writes
# R.java for the app's package and for every library package. With an argument DIR, only writes
# R.java into DIR (used by tools/check.sh).
set -e
cd "$(dirname "$0")/.."
out=${1:-target/generated-sources/r}
res="-S src/main/res"
pkgs="com.norbetro.ydbleapi:com.valtetro.rnsdk:com.valtetro.ydblecore"
mkdir -p "$out"
if [ -z "$1" ]; then
  rm -rf target/aar-classes; mkdir -p target/aar-classes target/classes
  for f in target/aar-files/*.aar; do
    d=target/aar/$(basename "$f" .aar)
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && unzip -qo "../../../$f")
    if [ -f "$d/classes.jar" ]; then (cd target/aar-classes && unzip -qo "../../$d/classes.jar" -x 'META-INF/*' >/dev/null); fi
    if [ -d "$d/res" ]; then
      # aapt reads <item type="id"> where the libraries' values say <id>
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' {} +
    fi
  done
  cp -r target/aar-classes/. target/classes/
fi
for d in target/aar/*; do
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
if [ -z "$1" ]; then
  aapt package -f -m --auto-add-overlay --no-version-vectors -J "$out" -M src/main/AndroidManifest.xml $res -A src/main/assets \
    --extra-packages "$pkgs" -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
else
  aapt package -f -m --auto-add-overlay --no-version-vectors -J "$out" -M src/main/AndroidManifest.xml $res \
    --extra-packages "$pkgs" -I /usr/share/android-framework-res/framework-res.apk
fi
