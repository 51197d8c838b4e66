#!/bin/bash
# Expands each AAR in target/aars: classes.jar (and any libs/*.jar) into target/classes, or into
# target/test-libs for the test-only monitor; res/ and AndroidManifest.xml stay in target/aar/<name>.
set -e
cd "$(dirname "$0")/target"
rm -rf aar test-libs
mkdir -p aar classes test-libs
for f in aars/*.aar; do
  d=aar/$(basename "$f" .aar)
  mkdir -p "$d"
  (cd "$d" && jar xf "../../$f")
  out=classes
  case "$d" in aar/monitor-*) out=test-libs ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$out" && jar xf "../$j")
  done
  rm -f "$out"/META-INF/*.SF "$out"/META-INF/*.RSA "$out"/META-INF/*.DSA
  # aapt 1 rejects <id name="…"/> in values files: the same entry as <item type="id" …/>
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e 's#</id>#</item>#g' {} +
  fi
done
