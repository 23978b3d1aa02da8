#!/usr/bin/env python3
"""Finds the main sources that don't compile yet and writes them as the pom's compiler excludes.

Compiles src/main/java + stubs + R with javac, drops every file that has an error, and repeats
until the rest compiles; then rewrites the block between <!--EXCLUDES--> markers in pom.xml,
grouped by package, one comment line a group. Needs one `mvn generate-sources` and
target/cp-main.txt (see README). Usage: python3 tools/excludes.py [--dry]
"""
import os, re, subprocess, sys, tempfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(ROOT)
# what each group waits for, by path prefix (first match)
WAITS = [
    ('com/valtetro/ydservice', 'the cloud layer core and HttpMethods (issues 3, 4)'),
    ('com/norbetro/ydbleapi', 'the ydbleapi merge and its missing classes (issue 6)'),
    ('com/dialog/suota', 'the ydbleapi / SUOTA missing classes (issue 6)'),
    ('com/norbetro/ydblesdk', 'the ydblesdk merge and its missing classes (issue 7)'),
    ('com/valtetro/ydblecore', 'the ydblecore missing classes (issue 7)'),
    ('com/valtetro/rnsdk', 'the React Native host classes (issue 8)'),
    ('com/valtetro/ydvideo', 'the video classes (issue 8)'),
    ('com/norbetro/valtetro/newui', 'the React Native shell (issue 8)'),
    ('com/norbetro/valtetro/application', 'the React Native host and shared helpers (issues 8, 9)'),
    ('com/norbetro/valtetro/Manager', 'the cloud layer and shared helpers (issues 3, 9)'),
    ('com/norbetro/valtetro/ui/fragment', 'the fragments\' missing classes and resources (issue 11)'),
    ('com/norbetro/valtetro/ui/activity/[A-Ca-c]', 'screens A-C: shared UI, cloud calls, resources (issue 11)'),
    ('com/norbetro/valtetro/ui/activity/[D-Md-m]', 'screens D-M: shared UI, cloud calls, resources (issue 12)'),
    ('com/norbetro/valtetro/ui/activity', 'screens N-Z: shared UI, cloud calls, resources (issue 13)'),
    ('com/norbetro/valtetro', 'the shared UI and helpers (issue 9)'),
    ('', 'stand-ins for outside SDKs (issue 10)'),
]


def sources():
    out = []
    for top in ('src/main/java', 'stubs'):
        for d, _, fs in os.walk(top):
            out += [os.path.join(d, f) for f in fs if f.endswith('.java')]
    return sorted(out)


def compile_errors(files, tmp):
    with open(os.path.join(tmp, 'files'), 'w') as f:
        f.write('\n'.join(files))
    cp = 'target/aar-classes:' + open('target/cp-main.txt').read().strip()
    r = subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-Xmaxerrs', '100000', '-proc:none',
                        '-d', os.path.join(tmp, 'out'), '-cp', cp, '@' + os.path.join(tmp, 'files')],
                       stdout=subprocess.PIPE, stderr=subprocess.STDOUT)
    return set(re.findall(r'^(\S.*?\.java):\d+: error', r.stdout.decode('utf-8', 'replace'), re.M))


def main():
    tmp = tempfile.mkdtemp(prefix='excl.')
    subprocess.run(['sh', 'tools/aapt.sh', os.path.join(tmp, 'r')], check=True, stdout=subprocess.DEVNULL)
    rfiles = [os.path.join(d, f) for d, _, fs in os.walk(os.path.join(tmp, 'r')) for f in fs]
    keep = sources()
    out = set()
    while True:
        bad = compile_errors(keep + rfiles, tmp) - set(rfiles)
        if not bad:
            break
        out |= bad
        keep = [f for f in keep if f not in bad]
        print('excluded %d, kept %d' % (len(out), len(keep)), file=sys.stderr)
    groups = {}
    for f in sorted(out):
        rel = re.sub(r'^(src/main/java|stubs)/', '', f)
        why = next(w for p, w in WAITS if re.match(p, rel))
        groups.setdefault(why, []).append(rel)
    lines = []
    for why, fs in groups.items():
        lines.append('            <!-- waits for %s -->' % why)
        lines += ['            <exclude>%s</exclude>' % f for f in fs]
    # tests: compile against the main classes that compile; drop test files with errors
    tests = sorted(os.path.join(d, f) for d, _, fs in os.walk('src/test/java') for f in fs if f.endswith('.java'))
    test_out = set()
    if tests:
        compile_errors(keep + rfiles, tmp)
        cp = os.path.join(tmp, 'out') + ':' + 'target/aar-classes:' + open('target/cp.txt').read().strip()
        while tests:
            with open(os.path.join(tmp, 'tfiles'), 'w') as f:
                f.write('\n'.join(tests))
            r = subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-Xmaxerrs', '100000', '-proc:none',
                                '-d', os.path.join(tmp, 'tout'), '-cp', cp, '@' + os.path.join(tmp, 'tfiles')],
                               stdout=subprocess.PIPE, stderr=subprocess.STDOUT)
            bad = set(re.findall(r'^(\S.*?\.java):\d+: error', r.stdout.decode('utf-8', 'replace'), re.M))
            if not bad:
                break
            test_out |= bad
            tests = [f for f in tests if f not in bad]
    tlines = ['            <!-- tests of files that don\'t compile yet -->'] if test_out else []
    tlines += ['            <testExclude>%s</testExclude>' % re.sub(r'^src/test/java/', '', f) for f in sorted(test_out)]
    print('%d files excluded, %d compile; %d test files excluded' % (len(out), len(keep), len(test_out)))
    if '--dry' in sys.argv:
        return
    pom = open('pom.xml').read()
    pom = re.sub(r'(<!--EXCLUDES-->\n).*?(\s*</excludes>)', lambda m: m.group(1) + '\n'.join(lines) + m.group(2),
                 pom, flags=re.S)
    pom = re.sub(r'(<!--TEST-EXCLUDES-->\n).*?(\s*</testExcludes>)', lambda m: m.group(1) + '\n'.join(tlines) + m.group(2),
                 pom, flags=re.S)
    open('pom.xml', 'w').write(pom)


if __name__ == '__main__':
    main()
