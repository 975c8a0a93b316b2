#!/usr/bin/env python3
"""Stand-in for the app's backend, which can't be had.

A Python 3 standard-library HTTP server that answers every request the app makes, computed from
data.json (beside this file) and from what clients sent before (issued uids, cloud-play records,
play counts, feedback and logs, and each API request line as a server's access log shows it, kept
in memory). It is reached as an HTTP proxy: with the JVM's http.proxyHost/http.proxyPort pointed
at it, the app's own URLs arrive in absolute form
(GET http://203.0.113.10/VideoStore/user.cli?method=... HTTP/1.1) and are routed on host, port and
path; origin-form requests (Host header) work too. A POST's form-encoded body is read as more
query parameters.

  203.0.113.10       /VideoStore/user.cli?method=...   the API (JSON, CSV text, XML, plain text)
                     /VideoStore/pic/<id>_<kind>.png   solid-colour PNG placeholders
                     /VideoStore/media/<playId>.mp4    media files (Range supported)
                     /VideoStore/apk/<name>.apk, /VideoStore/web/<name>.html  partner apps
  203.0.113.10:8080  /VideoStore/logo/<id>.png, user.cli?method=repass
  any other host     /client/video/encrypt.action, /client/tv/getvideodetail.action, ...
  direct only        /_stub/ping, /_stub/reset, /_stub/state, /_stub/version?sv=&um=, /_stub/hot?words=a,b

Usage: python3 stubs/server.py [--port 8000] [--bind 127.0.0.1] [-q]
(port 0 picks a free one; the first stdout line names the port).
"""
import argparse, functools, hashlib, json, os, re, struct, sys, threading, uuid, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

D = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data.json'), encoding='utf-8'))
HOST = D['host']
BASE = 'http://%s/VideoStore/' % HOST
C = {c['id']: c for c in D['contents']}
NEWS = (22, 4, 3)
ALL = {'type': '全部类型', 'area': '全部产地', 'year': '全部年份'}
FIELD = {'type': 'ty', 'area': 'ar', 'year': 'y'}
FILES = {urlsplit(u).path for u in [D['version']['url']] + [a['url'] for a in D['apps']]}
LOCK = threading.Lock()


def fresh():
	return {'uids': [], 'cloud': {}, 'plays': {}, 'logins': [], 'feedback': [], 'logs': [], 'seq': 0,
			'version': dict(D['version']), 'access': [], 'hot': list(D['hot'])}


S = fresh()


def num(q, k, d=0):
	# MessageFormat may send "1,000" (or other grouping); keep only the digits.
	v = re.sub(r'[^0-9-]', '', q.get(k, ''))
	try:
		return int(v)
	except ValueError:
		return d


def page(items, q, size):
	i, n = max(num(q, 'pageindex', 1), 1), num(q, 'pagesize', size) or size
	return items[(i - 1) * n:i * n]


def cat(n):
	items = [c for c in D['contents'] if c['c'] == n]
	return sorted(items, key=lambda c: c['up'], reverse=True) if n in NEWS else items


def plays(c):
	return c.get('p', 0) + S['plays'].get(c['id'], 0)


def pic(key, kind):
	return '%spic/%s_%s.png' % (BASE, key, kind)


def part_title(c, k):
	if c['c'] in NEWS or c.get('n', 1) == 1:
		return c['t']
	return '%s 第%d%s' % (c['t'], k, {1: '部分', 7: '期'}.get(c['c'], '集'))


def media(c, k):
	pid, size = c['id'] * 100 + k, D['mediaBytes']
	return {'id': pid, 'tvVideoId': c['id'], 'playOrder': k, 'videoTitle': part_title(c, k),
			'mobileUrl': '%smedia/%d.mp4' % (BASE, pid), 'timeLength': c['len'], 'playNum': plays(c),
			'playId': pid, 'tvFileLen10': size, 'fileSize': round(size * 1.8), 'vorder': k,
			'detailsubjectId': c['id'], 'free': 1 if c.get('fee') else 0, 'omsChannelId': str(c['c']),
			'omsContentId': 'C%d' % pid, 'omsNodeId': 'N%d' % c['id']}


def parts(c):
	return [media(c, k) for k in range(1, c.get('n', 1) + 1)]


def find_media(pid):
	c = C.get(pid // 100)
	return media(c, pid % 100) if c and 1 <= pid % 100 <= c.get('n', 1) else None


def video(c):
	"""A Video record with every key toVideo reads; news items also carry the NewsVideo keys."""
	n, i = c.get('n', 1), c['id']
	v = {'commentNum': c.get('cm', 0), 'fscore': c.get('sc', 7.0), 'playNum': plays(c), 'tvVideoId': i,
		'mobileVcount': n, 'lastTitle': part_title(c, n), 'subjectId': str(i), 'subjectTitle': c['t'],
		'timeLength': c['len'], 'bigPic': pic(i, 'b'), 'smallPic': pic(i, 's'), 'horSmallPic': pic(i, 'hs'),
		'verBigPic': pic(i, 'vb'), 'horBigPic': pic(i, 'hb'), 'des': c['ds'], 'mainActor': c.get('a', ''),
		'director': c.get('d', ''), 'typeName': c['ty'], 'tvYear': c['y'], 'categoryId': c['c'],
		'total': c.get('tot', n), 'typeNames': c['ty'], 'fee': c.get('fee', 0), 'omsChannelId': str(c['c']),
		'omsContentId': 'C%d' % i, 'omsNodeId': 'N%d' % i, 'vIP_LIMIT': 0, 'vTV_IS_DOWNLOAD': 1, 'area': c['ar']}
	if c['c'] in NEWS:
		v.update(videoId=i, videoTitle=c['t'], mp4Url=media(c, 1)['mobileUrl'], upTime=c['up'], cmsId=str(i),
				media='mp4')
	return v


def filtered(q, n):
	def ok(c):
		for k, f in FIELD.items():
			v = q.get(k, 'all')
			if v not in ('', 'all', ALL[k]) and str(c[f]) != v:
				return False
		return True
	return [c for c in cat(n) if ok(c)]


def search(q, cats):
	kw = q.get('keyword', '').strip().lower()
	return [c for c in D['contents'] if kw and c['c'] in cats and
			any(kw in c.get(f, '').lower() for f in ('t', 'a', 'd'))]


def user_of(q):
	for u in D['users']:
		if q.get('user') in (u['user'], u['passport']):
			return u


def cloud_list(q):
	uid = q.get('uid', '')
	if uid not in S['cloud']:
		uid = next((str(u['id']) for u in D['users'] if u['passport'] == q.get('passport')), uid)
	recs = sorted(S['cloud'].get(uid, {}).values(), key=lambda r: -r['seq'])
	return [{k: v for k, v in r.items() if k != 'seq'} for r in page(recs, q, 10)]


def log(m, q):
	S['logs'].append(dict(q, method=m))


def api(m, q):
	"""Returns (body, content type) for a user.cli method; None for an unknown method."""
	if m == 'newhomepage':
		return [{'name': b, 'contents': [video(c) for c in cat(n)[:6]]} for b, n in D['blocks']]
	if m == 'hometoplist':
		return [video(c) for c in D['contents'] if c.get('top') and c['c'] in (1, 2, 7)][:num(q, 'n', 7)]
	if m == 'getcontentlist' or m == 'getnewslist':
		return [video(c) for c in page(filtered(q, num(q, 'category')), q, 15)]
	if m in FIELD:
		vals = []
		for c in cat(num(q, 'category')):
			if str(c[FIELD[m]]) not in vals:
				vals.append(str(c[FIELD[m]]))
		return ','.join([ALL[m]] + (sorted(vals, reverse=True) if m == 'year' else vals))
	if m == 'hotword':
		hot = S['hot'][:num(q, 'n', 8) or 8]
		return dict({'hotKey': {'name': hot[0]}} if hot else {}, hotList=[{'name': h} for h in hot])
	if m == 'searchcontentlist':  # no hit: 404, which the result screen reports as nothing found
		hits = search(q, (1, 2, 7))
		return [video(c) for c in page(hits, q, 12)] if hits else (b'', 'text/plain', 404)
	if m == 'searchnewslist':
		hits = search(q, (num(q, 'category', 22),))
		return {'v': q.get('keyword', ''), 'details': [video(c) for c in page(hits, q, 12)],
				'c': len([c for c in hits if c.get('fee')]), 'p': max(num(q, 'pageindex', 1), 1), 'n': len(hits)}
	if m in ('getcontentbyid', 'getnewsbyid', 'getmediafile', 'getmediafilelist', 'resemble'):
		c = C.get(num(q, {'getnewsbyid': 'id', 'resemble': 'contentId'}.get(m, 'contentid')))
		if not c or m == 'getnewsbyid' and c['c'] not in NEWS:
			return ''
		if m == 'getmediafile':
			k = max(num(q, 'orderindex', 1), 1)
			return parts(c)[k - 1:k - 1 + (num(q, 'n', 1) or 1)]
		if m == 'getmediafilelist':
			return page(parts(c), q, 10)
		if m == 'resemble':
			return [video(x) for x in cat(c['c']) if x is not c][:6]
		return video(c)
	if m == 'onlineplaylist':
		return {'state': '200', 'tvs': [{'id': t['id'], 'name': t['name'], 'logo': '/logo/%s.png' % t['id'],
				'now': t['now'], 'next': t['next'], 'oms_channelId': t['id'], 'oms_contentId': 'LC' + t['id'],
				'oms_nodeId': 'LN' + t['id']} for t in D['channels']]}
	if m == 'thirdlink':
		return {'state': '200', 'linkes': [{'id': str(a['id']), 'name': a['name'], 'logo': pic('app%d' % a['id'], 's'),
				'note': a['note'], 'url': a['url']} for a in D['apps']]}
	if m == 'checkversion':
		v = S['version']
		return ('<?xml version="1.0" encoding="UTF-8"?><version><sv>%s</sv><um>%s</um><url>%s</url></version>'
				% (v['sv'], v['um'], v['url']), 'text/xml; charset=utf-8')
	if m == 'protocol':
		return D['protocol']
	if m == 'logout':
		log(m, q)
		return {'status': 0}
	if m == 'login':
		u = user_of(q)
		if not u or u['pwd'] != q.get('pwd'):
			return {'status': 3}
		if u['status'] != 0:
			return {'status': u['status']}
		S['logins'].append({'user': u['user'], 'uid': q.get('uid', '')})
		r = {k: u[k] for k in ('id', 'passport', 'nickName', 'level', 'score', 'sex', 'birthday', 'mobile')}
		return dict(r, status=0, mail=u['passport'], smallPhoto=pic('u%d' % u['id'], 's'))
	if m == 'userlog':
		uid = q.get('uid') or 'u' + uuid.uuid4().hex[:12]
		if uid not in S['uids']:
			S['uids'].append(uid)
		log(m, q)
		return {'uid': uid, 'nativeIp': D['nativeIp']}
	if m == 'cloudstore':
		pid, sid = num(q, 'mediafileid'), num(q, 'contentid')
		vd, c = find_media(pid), C.get(sid) or C.get(pid // 100)
		if not c:
			return {'status': 0}
		nxt = find_media(pid + 1) if vd else None
		S['seq'] += 1
		S['cloud'].setdefault(q.get('uid', ''), {})[c['id']] = {
			'title': vd['videoTitle'] if vd else c['t'], 'vid': str(pid), 'nextVid': str(nxt['playId']) if nxt else '',
			'sid': str(c['id']), 'cid': str(c['c']), 'client': str(num(q, 'c', 10)), 't': str(num(q, 'ontime')),
			'seq': S['seq']}
		return {'status': 1}
	if m == 'getcloud':
		return {'status': 1, 'videos': cloud_list(q)}
	if m == 'delcloud':
		vs, recs = set(q.get('vs', '').split(',')), S['cloud'].get(q.get('uid', ''), {})
		gone = [k for k, r in recs.items() if r['vid'] in vs or r['sid'] in vs]
		for k in gone:
			del recs[k]
		return {'status': 1, 'count': len(gone)}
	if m == 'feeback':
		S['feedback'].append(q)
		return {'status': 1}
	if m == 'contentlog':
		c = C.get(num(q, 'contentid')) or C.get(num(q, 'mediafileid') // 100)
		if c:
			S['plays'][c['id']] = S['plays'].get(c['id'], 0) + 1
	if m in ('contentlog', 'activationlog', 'feelog', 'appdownloadlog'):
		log(m, q)
		return {'status': 1}
	return None


@functools.lru_cache(maxsize=256)
def png(rgb, w, h):
	row = b'\0' + bytes.fromhex(rgb) * w
	chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
	return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
			+ chunk(b'IDAT', zlib.compress(row * h, 9)) + chunk(b'IEND', b''))


def blob(key, size):
	pattern = bytes(range(256)) * (size // 256 + 2)
	return pattern[key % 256:key % 256 + size]


def colour(key):
	if key.isdigit() and int(key) in C:
		return C[int(key)]['col']
	for prefix, items in (('app', D['apps']), ('u', D['users'])):
		for it in items:
			if key == '%s%s' % (prefix, it['id']):
				return it['col']


def page_html(title, text):
	return ('<html><head><meta charset="utf-8"><title>%s</title></head><body><h1>%s</h1><p>%s</p></body></html>'
			% (title, title, text), 'text/html; charset=utf-8')


class Handler(BaseHTTPRequestHandler):
	protocol_version = 'HTTP/1.1'
	quiet = False

	def do_HEAD(self):
		self.do_GET(head=True)

	def do_POST(self):
		body = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode('utf-8', 'replace')
		self.do_GET(form=body if self.headers.get_content_type() == 'application/x-www-form-urlencoded' else '')

	def do_GET(self, head=False, form=''):
		self.head = head
		u = urlsplit(self.path)
		if u.scheme:
			host, port = u.hostname or '', u.port or 80
		else:
			h = urlsplit('//' + self.headers.get('Host', ''))
			host, port = h.hostname or '', h.port or 80
		q = {k: v[0] for k, v in parse_qs(u.query + '&' + form, keep_blank_values=True, errors='replace').items()}
		direct = host in ('127.0.0.1', 'localhost', '::1', '')
		main, alt = host == HOST and port != 8080, host == HOST and port == 8080
		with LOCK:
			if u.path == '/VideoStore/user.cli':
				S['access'].append('%s %s' % (self.command, self.path))
			r = self.route(u.path, q, main or direct, alt or direct, not (main or alt))
		if r is None:
			return self.reply(b'not found', 'text/plain', 404)
		if isinstance(r, tuple) and isinstance(r[0], bytes):
			return self.reply(*r)
		body, ctype = r if isinstance(r, tuple) else (r, None)
		if isinstance(body, str):
			self.reply(body.encode('utf-8'), ctype or 'text/plain; charset=utf-8')
		else:
			self.reply(json.dumps(body, separators=(',', ':')).encode(), 'application/json; charset=utf-8')

	def route(self, path, q, main, alt, other):
		m = re.fullmatch(r'/VideoStore/(pic|logo|media|apk|web)/([A-Za-z0-9]+)(?:_([a-z]+))?\.(png|mp4|apk|html)', path)
		if path.startswith('/_stub/') and self.client_address[0] in ('127.0.0.1', '::1'):
			return self.control(path[7:], q)
		if path == '/VideoStore/user.cli':
			if alt and q.get('method') == 'repass':
				return page_html('修改密码', '请登录网站修改密码。设备：%s' % q.get('uid', ''))
			return api(q.get('method', ''), q) if main else None
		if m and (main and m[1] != 'logo' or alt and m[1] == 'logo'):
			kind, key, size = m[1], m[2], m[3]
			if kind == 'pic' and colour(key) and size in D['pics']:
				return png(colour(key), *D['pics'][size]), 'image/png'
			if kind == 'logo':
				t = next((t for t in D['channels'] if t['id'] == key), None)
				return (png(t['col'], *D['pics']['logo']), 'image/png') if t else None
			if kind == 'media' and key.isdigit() and find_media(int(key)):
				return self.ranged(blob(int(key), D['mediaBytes']), 'video/mp4')
			if path in FILES and kind == 'apk':
				return self.ranged(blob(sum(key.encode()), D['apkBytes']), 'application/vnd.android.package-archive')
			if path in FILES and kind == 'web':
				a = next(a for a in D['apps'] if urlsplit(a['url']).path == path)
				return page_html(a['name'], a['note'])
			return None
		if other and path == '/client/video/encrypt.action':
			m = re.fullmatch(re.escape(BASE) + r'media/(\d+)\.mp4(\?.*)?', q.get('url', ''))
			if not m or not find_media(int(m[1])):
				return ''
			key = hashlib.md5(('play%s' % m[1]).encode()).hexdigest()[:12]
			return '%smedia/%s.mp4?key=%s' % (BASE, m[1], key)
		if other and path == '/client/tv/getvideodetail.action':
			return find_media(num(q, 'playId')) or ''
		if other and path in ('/client/login/sharevideo.action', '/answer.jhtm'):
			log(path, q)
			return {'status': 1}
		return None

	def control(self, cmd, q):
		global S
		if cmd == 'reset':
			S = fresh()
		elif cmd == 'version':
			S['version'].update({k: q[k] for k in ('sv', 'um', 'url') if k in q})
		elif cmd == 'hot':
			S['hot'] = [w for w in q.get('words', '').split(',') if w]
		elif cmd != 'state':
			return 'ok' if cmd == 'ping' else None
		return S

	def ranged(self, data, ctype):
		size, start, end, code = len(data), 0, len(data) - 1, 200
		r = re.fullmatch(r'bytes=(\d*)-(\d*)', self.headers.get('Range', '').strip())
		if r and (r[1] or r[2]):
			if r[1]:
				start, end = int(r[1]), min(int(r[2]), size - 1) if r[2] else size - 1
			else:
				start = max(size - int(r[2]), 0)
			if start > end:
				return b'', ctype, 416, {'Content-Range': 'bytes */%d' % size}
			code = 206
		return data[start:end + 1], ctype, code, {'Content-Range': 'bytes %d-%d/%d' % (start, end, size)} if code == 206 else {}

	def reply(self, body, ctype, code=200, extra=None):
		self.send_response(code)
		self.send_header('Content-Type', ctype)
		self.send_header('Content-Length', str(len(body)))
		if ctype.startswith(('video/', 'application/vnd')):
			self.send_header('Accept-Ranges', 'bytes')
		for k, v in (extra or {}).items():
			self.send_header(k, v)
		self.end_headers()
		if not self.head:
			self.wfile.write(body)

	def log_message(self, fmt, *args):
		if not self.quiet:
			sys.stderr.write('stub: %s\n' % (fmt % args))


def main():
	p = argparse.ArgumentParser(description='Stand-in for the app backend (HTTP proxy target).')
	p.add_argument('--port', type=int, default=8000)
	p.add_argument('--bind', default='127.0.0.1')
	p.add_argument('-q', '--quiet', action='store_true')
	a = p.parse_args()
	Handler.quiet = a.quiet
	srv = ThreadingHTTPServer((a.bind, a.port), Handler)
	srv.daemon_threads = True
	print('stub server listening on %s:%d' % (a.bind, srv.server_address[1]), flush=True)
	try:
		srv.serve_forever()
	except KeyboardInterrupt:
		pass


if __name__ == '__main__':
	main()
