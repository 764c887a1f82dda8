#!/bin/sh
# Build-time Android glue for Maven (no Android SDK):
#  1. unpack every AAR that maven-dependency-plugin copied to <aars>/{main,test}/
#  2. put each AAR's classes.jar (+ libs/*.jar) into target/classes (main AARs)
#     or target/test-classes (test-scoped AARs) - Maven puts no AAR on a class path
#  3. run Debian's aapt over app + AAR resources: R.java for the app and for every
#     AAR that has resources (--extra-packages), and the resource apk (-F) that
#     Robolectric loads in binary-resources mode.
# usage: android-prep.sh <basedir> <build-dir> ['<globs of AARs whose res/ to leave out>']
set -eu
base=$1; target=$2; skipres=${3:-}
aars=$target/aar; gen=$target/generated-sources/r; apk=$target/android/resources.ap_
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] || {
  echo "android-prep.sh: needs Debian's aapt and android-framework-res (apt-get install -y aapt android-framework-res)" >&2; exit 1; }

unzip_to() { # <zip> <dest-dir>  (unzip if present, else the JDK's jar)
  z=$1; d=$2; mkdir -p "$d"
  if command -v unzip >/dev/null; then
    unzip -qq -o "$z" -d "$d"
  else
    z=$(cd "$(dirname "$z")" && pwd)/$(basename "$z"); (cd "$d" && jar xf "$z")
  fi
}

for scope in main test; do
  if [ $scope = main ]; then classes=$target/classes; else classes=$target/test-classes; fi
  for f in "$aars/$scope"/*.aar; do
    [ -f "$f" ] || continue
    d=${f%.aar}; rm -rf "$d"
    unzip_to "$f" "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip_to "$j" "$classes"; fi
    done
  done
done

set -- -S "$base/src/main/res"      # app resources first: the leftmost -S wins
pkgs="com.valvozo.android"   # the SDK's own R, made from the app's res/
for d in "$aars"/main/*/; do
  [ -s "$d/R.txt" ] || [ -d "$d/res" ] || continue   # no resources: no R class needed
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  case ":$pkgs:" in *":$pkg:"*) ;; *) pkgs="$pkgs${pkgs:+:}$pkg" ;; esac
  [ -d "$d/res" ] || continue
  name=$(basename "$d"); skip=no
  for g in $skipres; do case $name in $g) skip=yes ;; esac; done
  [ $skip = yes ] || set -- "$@" -S "$d/res"
done

rm -rf "$gen"; mkdir -p "$gen" "$(dirname "$apk")"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "$@" \
  $( [ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets" ) \
  -I "$framework" \
  --extra-packages "$pkgs" \
  -J "$gen" -F "$apk"
# the app's Manifest class is kept in src/main/java: drop aapt's copy of it
for m in "$gen"/*/*/*/*/Manifest.java; do
  [ -f "$base/src/main/java/${m#$gen/}" ] && rm -f "$m"
done
exit 0
