#!/usr/bin/env python3
"""Rewrite an unpacked AAR's res/ folder in place so that Debian's aapt (v1) accepts it.
Each rewrite is for a construct newer AGP/aapt2 emits but aapt v1 rejects:
  <id name="x"/>                      -> <item type="id" name="x"/>        ("Found tag id where item is expected")
  <attr format=".." name="android:x"> -> <attr name="android:x">          ("Attribute android:x has already been defined")
  <macro name="m">v</macro> + @macro/m -> inlined v, macro removed        ("Found tag macro where item is expected")
  layout refs "@id/x" -> "@+id/x"     (aapt v1 wants an id declared before use: "No resource found ... @id/x")
  <dimen name="x">30%</dimen>          -> <item type="dimen" format="fraction" ...> ("Fraction types not allowed")
  <attr name="android:lStar"/> in a    -> <attr name="android_lStar" format="float"/>: a local attr whose R field
    declare-styleable (androidx.core)     is still ColorStateListItem_android_lStar, the name core's code reads
  res/*-vNN/ with NN > 29 removed      (framework-res.apk is Android 10 / API 29: android:lStar,
                                        @android:color/system_neutral1_600 ... "No resource identifier found")
Usage: aar_res_sanitize.py <res-dir>..."""
import os, re, shutil, sys

MAX_API = int(os.environ.get('AAPT_MAX_API', '29'))   # API level of /usr/share/android-framework-res/framework-res.apk
API_QUALIFIER_RE = re.compile(r'-v(\d+)$')
DIMEN_FRACTION_RE = re.compile(r'<dimen(\s+name="[^"]*")\s*>([^<]*%)</dimen>')
LAYOUT_ID_REF_RE = re.compile(r'"@id/')
ID_RE = re.compile(r'<id(\s+name="[^"]*")\s*/>')
ID_BODY_RE = re.compile(r'<id(\s+name="[^"]*")\s*>\s*</id>')
ANDROID_ATTR_FORMAT_RE = re.compile(r'<attr\s+format="[^"]*"\s+name="(android:[^"]*)"')
ANDROID_ATTR_FORMAT2_RE = re.compile(r'<attr\s+name="(android:[^"]*)"\s+format="[^"]*"')
MACRO_RE = re.compile(r'\s*<macro\s+name="([^"]+)"\s*>(.*?)</macro>', re.S)
MACRO_REF_RE = re.compile(r'@macro/([A-Za-z0-9_.]+)')
NEW_FW_ATTRS = {'lStar': 'float'}
NEW_FW_ATTR_RE = re.compile(r'<attr\s+name="android:(%s)"\s*/>' % '|'.join(NEW_FW_ATTRS))


def xml_files(res):
    for root, _, files in os.walk(res):
        for f in files:
            if f.endswith('.xml'):
                yield os.path.join(root, f)


def main(res_dirs):
    for res in res_dirs:
        for d in sorted(os.listdir(res)):
            m = API_QUALIFIER_RE.search(d)
            if m and int(m.group(1)) > MAX_API:
                shutil.rmtree(os.path.join(res, d))
        texts = {p: open(p, encoding='utf-8').read() for p in xml_files(res)}
        macros = {}
        for t in texts.values():
            for name, value in MACRO_RE.findall(t):
                macros[name] = value.strip()

        def resolve(v, depth=0):
            return MACRO_REF_RE.sub(lambda m: resolve(macros[m.group(1)], depth + 1) if depth < 10 else m.group(0), v)
        for p, t in texts.items():
            n = t
            if '<macro' in n:
                n = MACRO_RE.sub('', n)
            if '@macro/' in n:
                n = MACRO_REF_RE.sub(lambda m: resolve(macros.get(m.group(1), m.group(0))), n)
            if os.path.basename(os.path.dirname(p)).startswith('layout'):
                n = LAYOUT_ID_REF_RE.sub('"@+id/', n)
            n = DIMEN_FRACTION_RE.sub(r'<item type="dimen" format="fraction"\1>\2</item>', n)
            n = ID_RE.sub(r'<item type="id"\1/>', n)
            n = ID_BODY_RE.sub(r'<item type="id"\1/>', n)
            n = NEW_FW_ATTR_RE.sub(lambda m: f'<attr name="android_{m.group(1)}" format="{NEW_FW_ATTRS[m.group(1)]}"/>', n)
            n = ANDROID_ATTR_FORMAT_RE.sub(r'<attr name="\1"', n)
            n = ANDROID_ATTR_FORMAT2_RE.sub(r'<attr name="\1"', n)
            if n != t:
                open(p, 'w', encoding='utf-8').write(n)


if __name__ == '__main__':
    main(sys.argv[1:])
