#!/usr/bin/env python3
"""Write R.java for every library package from the app's R.txt (aapt --output-text-symbols), keeping only the
symbols listed in that library's own R.txt, as AGP does. (aapt --extra-packages would write a full copy of all
~8000 ids per package: 254 MB of R.java for 93 packages, ~23 s in aapt plus ~57 s in javac.)
Usage: r_libs.py <generated-r-dir> <unpacked-aar-dir>..."""
import os, re, sys
gen = sys.argv[1]
def symbols(path):  # {(type, name): value}  from lines "int anim abc_fade_in 0x7f040000" / "int[] styleable X { ... }"
    out = {}
    for line in open(path, encoding='utf-8'):
        p = line.split(None, 3)
        if len(p) == 4: out[(p[1], p[2])] = (p[0], p[3].strip())
    return out
app = symbols(os.path.join(gen, 'R.txt'))
wanted = {}
for d in sys.argv[2:]:
    man, rtxt = os.path.join(d, 'AndroidManifest.xml'), os.path.join(d, 'R.txt')
    if os.path.isfile(man) and os.path.isfile(rtxt):
        pkg = re.search(r'package="([^"]+)"', open(man, encoding='utf-8').read()).group(1)
        wanted.setdefault(pkg, set()).update(k for k in symbols(rtxt) if k in app)
for pkg, keys in wanted.items():
    classes = {}
    for t, n in sorted(keys):
        jt, v = app[(t, n)]
        classes.setdefault(t, []).append(f'public static final {jt} {n} = {v};')
    body = '\n'.join(f'  public static final class {t} {{\n    ' + '\n    '.join(f) + '\n  }' for t, f in classes.items())
    os.makedirs(os.path.join(gen, *pkg.split('.')), exist_ok=True)
    open(os.path.join(gen, *pkg.split('.'), 'R.java'), 'w', encoding='utf-8').write(f'package {pkg};\n\npublic final class R {{\n{body}\n}}\n')
