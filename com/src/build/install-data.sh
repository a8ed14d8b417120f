#!/usr/bin/env bash
# Makes the per-installation data that the build does not compile, under the install root that the
# launchers use when started as the README says (the directory they start in: the repository root):
#   fonts/<catalog>.jar   the built-in font collections, each with its own fonts.dir (and fonts.alias),
#                         made from the fonts of Debian's font packages (see the README);
#   fonts/encodings/      the font encodings of Debian's xfonts-encodings;
#   <App>.alp             the application files that Java Tuner lists and the app starter starts;
#   the help directory    where PathPolicy looks for it: index.html and fallback.htm from src/build/help,
#                         one page a help topic, with its title and tool tip from the help bundles,
#                         and helptopics.htm, the contents, with a link to each topic page;
# and generates font-collections.xml from those jars with BuiltInFontCollections into the classes.
# Usage: install-data.sh <install root> <classes directory> <run-time class path>
set -euo pipefail
root=$(cd "$1" && pwd); classes=$(cd "$2" && pwd); classpath=$3
x11=/usr/share/fonts/X11
work=$(mktemp -d); trap 'rm -rf "$work"' EXIT

# Sorts each font of a Debian font directory into the collection whose catalog name fits it.
# $1: Debian directory, $2: collection of its ISO 8859-1 and other fonts, $3: its ISO 8859-x fonts,
# $4: its ISO 10646-1 fonts.
sort_fonts() {
  [ -f "$x11/$1/fonts.dir" ] || { echo "install-data: $x11/$1 absent, its collections stay empty" >&2; return; }
  tail -n +2 "$x11/$1/fonts.dir" | while read -r file xlfd; do
    l=${xlfd,,}
    case "$l" in
      -sun-open\ look*) c=sun ;;
      decw\$*|-dec-*) c=dec ;;
      *-ksc5601.1987-0) c=korcom ;;
      *-gb2312.1980-0) c=chicom ;;
      *-jisx0208.1983-0|*-jisx0201.1976-0) c=jpnxcom ;;
      *-koi8-r|*-iso8859-5) c=cyrillic ;;
      *-iso10646-1) c=$4 ;;
      *-iso8859-1) c=$2 ;;
      *-iso8859-*) c=$3 ;;
      *) c=$2 ;;
    esac
    # The 100dpi DEC fonts share their file names with the 75dpi ones: they stay in 100dpi.
    [ "$c" = dec ] && [ "$1" = 100dpi ] && c=$2
    mkdir -p "$work/$c"
    cp "$x11/$1/$file" "$work/$c/"
    printf '%s %s\n' "$file" "$xlfd" >> "$work/$c/fonts.list"
  done
  [ -f "$x11/$1/fonts.alias" ] && mkdir -p "$work/$2" && cp "$x11/$1/fonts.alias" "$work/$2/"
  return 0
}
sort_fonts misc misc euromisc utfmisc
sort_fonts 75dpi 75dpi euro75dpi utf75dpi
sort_fonts 100dpi 100dpi euro100dpi utf100dpi

# TrueType: the DejaVu fonts of fonts-dejavu-core and fonts-dejavu-extra, named by mkfontscale.
if ls /usr/share/fonts/truetype/dejavu/*.ttf >/dev/null 2>&1 && command -v mkfontscale >/dev/null; then
  mkdir -p "$work/TTF"; cp /usr/share/fonts/truetype/dejavu/*.ttf "$work/TTF/"
  mkfontscale -o "$work/TTF/fonts.scale" "$work/TTF"
  tail -n +2 "$work/TTF/fonts.scale" > "$work/TTF/fonts.list"; rm "$work/TTF/fonts.scale"
fi

# One jar a catalog name of BuiltInFontEnum; one that no Debian font fits (ibm, hp) holds an empty fonts.dir.
mkdir -p "$root/fonts"
for c in 75dpi 100dpi misc sun ibm hp dec korcom chicom jpnxcom euro75dpi euro100dpi euromisc \
         utf75dpi utf100dpi utfmisc cyrillic TTF; do
  mkdir -p "$work/$c"; touch "$work/$c/fonts.list"
  { wc -l < "$work/$c/fonts.list"; cat "$work/$c/fonts.list"; } > "$work/$c/fonts.dir"
  rm "$work/$c/fonts.list"
  rm -f "$root/fonts/$c.jar"
  (cd "$work/$c" && jar cf0M "$root/fonts/$c.jar" .)
done
if [ -d "$x11/encodings" ]; then rm -rf "$root/fonts/encodings"; cp -r "$x11/encodings" "$root/fonts/encodings"; fi

# font-collections.xml: BuiltInFontCollections writes it under src/<package> of its working directory.
mkdir -p "$work/src/com/meldavex/rx/service/node/font"
(cd "$work" && java -cp "$classes:$classpath" -Drx.development=true -Drx.development.font.dir="$root/fonts" \
   com.meldavex.rx.service.node.font.BuiltInFontCollections)
cp "$work/src/com/meldavex/rx/service/node/font/font-collections.xml" "$classes/com/meldavex/rx/service/node/font/"

# The .alp files: the launcher class and the class path of this build ('|' separates the parts of a
# path, ';' the paths; relative paths are taken from the install root).
alp_classpath=$(printf '%s' "$classes:$classpath" | tr ':/' ';|')
while read -r name launcher heap; do
  cat > "$root/$name.alp" <<ALP
alp.java.command.options=-Xmx$heap --add-opens=java.base/java.util.concurrent=ALL-UNNAMED
alp.main.class=com.meldavex.rx.launcher.$launcher
alp.class.path=$alp_classpath
ALP
done <<APPS
RXMgr XManagerLauncher 512m
RXMgrDomains XManagerDomainsLauncher 512m
RXAdmin XAdministratorLauncher 256m
RXSConfig RXServiceAppLauncher 128m
RXMigrate RXMigrateAppLauncher 256m
JavaTuner JavaTunerLauncher 128m
APPS

# The help directory, where the program's own PathPolicy places it for this install root.
cat > "$work/HelpDirectory.java" <<'JAVA'
public class HelpDirectory {
    public static void main(String[] args) {
        System.out.println(new java.io.File(com.meldavex.rx.util.path.PathPolicy.getInstance().getHelpBaseURI()));
    }
}
JAVA
help=$(cd "$root" && java -Duser.language=en -Duser.home="$work" -cp "$classes:$classpath" "$work/HelpDirectory.java" 2>/dev/null | tail -1)
[ -n "$help" ] || { echo "install-data: PathPolicy gave no help directory" >&2; exit 1; }
mkdir -p "$help"
cp "$(dirname "$0")/help/index.html" "$(dirname "$0")/help/fallback.htm" "$help/"
find "$classes" -path '*/help/*Help.properties' -exec awk -v dir="$help" '
  BEGIN { name["XManager"] = "X Manager"; name["XAdmin"] = "X Administrator"; name["JavaTuner"] = "Java Tuner"; name["Replay"] = "Replay" }
  FNR == 1 { n = split(FILENAME, part, "/"); bundle[++bundles] = substr(part[n], 1, length(part[n]) - 15) }
  { i = index($0, "="); if (i == 0 || substr($0, 1, 1) == "#") next
    key = substr($0, 1, i - 1); value = substr($0, i + 1)
    n = split(key, part, "."); field = part[n]; topic = substr(key, 1, length(key) - length(field) - 1)
    if (field == "URL") { url[topic] = value; topics[bundles, ++count[bundles]] = topic }
    else if (field == "Title") title[topic] = value
    else if (field == "ToolTip") tip[topic] = value }
  END { for (t in url) { f = dir "/" url[t]; if (title[t] == "") title[t] = url[t]
    printf "<!DOCTYPE html>\n<html lang=\"en\">\n<head><meta charset=\"UTF-8\"><title>%s</title></head>\n<body>\n<h1>%s</h1>\n<p>%s</p>\n<p><a href=\"index.html\">Help</a></p>\n</body>\n</html>\n", title[t], title[t], tip[t] > f
    close(f) }
    # helptopics.htm, the contents: of each program, a link to each of its topic pages, its screens first.
    f = dir "/helptopics.htm"
    printf "<!DOCTYPE html>\n<html lang=\"en\">\n<head><meta charset=\"UTF-8\"><title>Help contents</title></head>\n<body>\n<h1>Help contents</h1>\n" > f
    for (b = 1; b <= bundles; b++) { printf "<h2>%s</h2>\n<ul>\n", name[bundle[b]] > f
      for (page = 1; page >= 0; page--) for (i = 1; i <= count[b]; i++) { t = topics[b, i]
        if ((index(t, "Page.") > 0) == page && url[t] != "helptopics.htm") printf "<li><a href=\"%s\">%s</a></li>\n", url[t], title[t] > f }
      printf "</ul>\n" > f }
    printf "<p><a href=\"index.html\">Help</a></p>\n</body>\n</html>\n" > f
    close(f) }' {} +
