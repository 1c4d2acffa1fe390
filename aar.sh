#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that it copied to target/aar, puts their classes
# in target/classes, links the app's resources with theirs through aapt into target/timetracker.apk
# (Robolectric's resources) and compiles the R classes that aapt writes.
set -e
t=target
rm -rf $t/aars $t/gen
mkdir -p $t/aars $t/gen $t/classes
res=() pkgs=()
for aar in $t/aar/*.aar; do
  d=$t/aars/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  if [ -d "$d/res" ]; then
    # aapt v1 takes no <id name="…"/> in values.
    find "$d/res" -name '*.xml' -exec sed -i -E 's#<id name=("[^"]*") ?/>#<item type="id" name=\1/>#g' {} +
    res+=(-S "$d/res")
  fi
  pkgs+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J $t/gen --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/timetracker.apk
javac -nowarn -d $t/classes $(find $t/gen -name R.java)
