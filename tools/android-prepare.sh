#!/bin/sh
# Run by exec-maven-plugin in generate-sources:
#   sh tools/android-prepare.sh <project.basedir> <project.build.directory>
# 1. each AAR in target/aar (compile scope): classes.jar (+ libs/*.jar) unpacked into target/classes;
#    each AAR in target/aar-test (test-only, e.g. androidx.test:monitor): unpacked into target/test-classes
# 2. Debian's aapt: R.java for dk.selbevio (+ an R for every AAR package that has resources, same ids)
#    and target/generated-resources/resources.ap_ (what Robolectric reads via test_config.properties)
set -eu
B=$1; T=$2
FW=/usr/share/android-framework-res/framework-res.apk
X=$T/aar-x; GEN=$T/generated-sources/r; APK=$T/generated-resources/resources.ap_
rm -rf "$X" "$GEN"
mkdir -p "$X" "$GEN" "$T/generated-resources" "$T/classes" "$T/test-classes"
RES_ARGS=""; PKGS="eu.vallanor.library"
unpack() { # $1 = absolute path of an .aar, $2 = class output dir
  n=$(basename "$1" .aar); d=$X/$n
  mkdir -p "$d"
  (cd "$d" && jar xf "$1")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$2" && jar xf "$j" && rm -rf META-INF); fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS="$RES_ARGS -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    PKGS="${PKGS:+$PKGS:}$p"
  fi
}
for f in "$T"/aar/*.aar;      do if [ -f "$f" ]; then unpack "$f" "$T/classes"; fi; done
for f in "$T"/aar-test/*.aar; do if [ -f "$f" ]; then unpack "$f" "$T/test-classes"; fi; done
ASSETS=""
if [ -d "$B/src/main/assets" ]; then ASSETS="-A $B/src/main/assets"; fi
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay ${PKGS:+--extra-packages $PKGS} \
  -J "$GEN" -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" $RES_ARGS \
  $ASSETS -I "$FW" -F "$APK"
echo "aapt: R.java for dk.selbevio + [${PKGS}]"
