#!/usr/bin/env python3
"""Stands in for the app's booking backend: the hosts beauty-booking.example, booking.example,
backend.example, service.example, media-host.example and homesalon.example (see ./hosts), all
answered by path on https://127.0.0.1:443. State lives in memory while it runs; catalogue in
./seed.json. Messages that would go out as SMS are appended to target/backend/outbox.txt, one a
line: "<mobile> otp <code>", "<mobile> password <new password>", "<mobile> loyalty <code>".
Request lines go to target/backend/access.log, as a web server logs them.
Start: python3 stubs/backend/server.py <project root>  (root defaults to two levels up)."""
import base64, datetime as dt, email, email.policy, hashlib, hmac, json, os, random, ssl, struct
import subprocess, sys, threading, time, zlib, re
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qsl

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else os.path.join(HERE, '..', '..'))
OUT = os.path.join(ROOT, 'target', 'backend')
UPL = os.path.join(OUT, 'uploads')
HOSTS = next(l for l in open(os.path.join(HERE, 'hosts')) if l.startswith('127.')).split()[1:]
S = json.load(open(os.path.join(HERE, 'seed.json')))
STATE = {s['state_id']: s for s in S['states']}
CITY = {c['city_id']: dict(c, state_name=STATE[c['state_id']]['state_name']) for c in S['cities']}
AREA = {a['area_id']: dict(a, city_name=CITY[a['city_id']]['city_name']) for a in S['areas']}
SERV = {s[0]: s for s in S['services']}
TYPE = {t[0]: t for t in S['types']}
HR = S['hours']
LOY = S['loyalty']
LIVE = ('Confirmed', 'Payment Pending')
U, A, B, H, L = {}, {}, {}, {}, {}  # users, addresses, bookings, staff holds, loyalty blocks
SEQ = [0]
LOCK = threading.Lock()


def nid():
    SEQ[0] += 1
    return str(SEQ[0])


def I(x, d=0):
    try:
        return int(str(x).strip())
    except ValueError:
        return d


def mins(s):
    h, m = str(s).split(':')[:2]
    return int(h) * 60 + int(m)


def hm(x):
    return '%02d:%02d' % divmod(x, 60)


def label(x):
    h, m = divmod(x, 60)
    return '%02d:%02d %s' % ((h - 1) % 12 + 1, m, 'AM' if h < 12 else 'PM')


def pdate(s):
    for f in ('%Y-%m-%d', '%d-%m-%Y', '%d %b-%Y'):
        try:
            return dt.datetime.strptime(str(s).strip(), f).date()
        except ValueError:
            pass


OPEN, CLOSE, STEP, HOLD = mins(HR['start']), mins(HR['end']), HR['slot_minutes'], HR['hold_seconds']


def R(success=1, **kw):
    kw['success'] = success
    return {'responsedata': kw}


def sms(mobile, kind, code):
    with open(os.path.join(OUT, 'outbox.txt'), 'a') as f:
        f.write('%s %s %s\n' % (mobile, kind, code))


def otp():
    return str(random.randint(1000, 9999))


# ---- users ----
def find(c):
    c = str(c or '').strip().lower()
    for u in U.values():
        if c and c in (u['contact'], u['useremail'].lower()):
            return u


def user_j(u):
    d = {k: u[k] for k in ('uname', 'useremail', 'contact', 'image', 'refname', 'gender', 'dob')}
    d.update(user_id=u['id'], isFacebook=u['fb'], udeviceid=u['token'])
    a = AREA.get(u['area_id'] or '')
    if a:
        d.update({k: a[k] for k in ('area_id', 'area_name', 'hub_id', 'city_id', 'city_name')})
    return d


def new_user(d):
    u = dict(id=nid(), uname=d.get('uname', ''), useremail=d.get('useremail', ''), contact=d.get('contact', ''),
             password=d.get('password', ''), refname=d.get('refname', ''), gender=d.get('gender', ''),
             dob='', image='', fb=str(d.get('isFacebook', '0')), ok=False, otp=otp(),
             area_id=d.get('area_id'), token=d.get('udeviceid', ''), points=LOY['signup_points'])
    r = find(u['refname'])
    u['ref_by'] = r['id'] if r else None
    U[u['id']] = u
    return u


# ---- catalogue, slots and staff ----
def avail(t, area_id):
    return not t[7] or I(area_id) in t[7]


def type_j(t):
    s = SERV[t[1]]
    return {'service_type_id': str(t[0]), 'service_type_name': t[2], 'description': t[3], 'service_id': str(t[1]),
            'service_name': s[1], 'service_category_id': str(s[2]), 'price': str(t[4]), 'time': str(t[5]),
            'discount': str(t[6])}


def addr_j(a):
    ar = AREA[a['area']]
    c = CITY[ar['city_id']]
    return dict(a, area_name=ar['area_name'], city_id=c['city_id'], city_name=c['city_name'],
                state_id=c['state_id'], state_name=c['state_name'])


def earliest(day):
    t = dt.datetime.now()
    return 10 ** 6 if day < t.date() else t.hour * 60 + t.minute + HR['lead_minutes'] if day == t.date() else 0


def busy(st, day, a, b, skip=None, txn=None):
    for k in B.values():
        if k['staff'] == st and k['date'] == day and k['state'] in LIVE and k['id'] != skip \
                and a < k['end'] and k['start'] < b:
            return True
    for t, h in H.items():
        if t != txn and h['staff'] == st and h['date'] == day and h['exp'] > time.time() \
                and a < h['end'] and h['start'] < b:
            return True


def free(area, cats, day, a, dur, skip=None, txn=None, prefer=None):
    """A staff member of the area's hub with all the skills, free from a for dur minutes."""
    if not day or a < max(OPEN, earliest(day)) or a + dur > CLOSE:
        return None
    for s in sorted(S['staff'], key=lambda s: s[0] != prefer):
        if s[2] == area['hub_id'] and set(cats) <= set(s[3]) and not busy(s[0], day, a, a + dur, skip, txn):
            return s[0]


def done(b):
    return b['state'] == 'Confirmed' and dt.datetime.combine(b['date'], dt.time()) + \
        dt.timedelta(minutes=b['end']) <= dt.datetime.now()


def status(b):
    return 'Completed' if done(b) else b['state']


def row(b):
    return {'booking_id': b['id'], 'BookTime': label(b['start']), 'date': b['date'].isoformat(),
            'status': '1' if b['state'] in LIVE else '0', 'BookingStatus': status(b), 'totalamount': str(b['total']),
            'ServiceTypeNames': ', '.join(TYPE[t][2] for t, n in b['items']),
            'ServiceTypeIDs': ','.join(str(t) for t, n in b['items']),
            'ServiceTypePersons': ','.join(str(n) for t, n in b['items'])}


def mine(p, live):
    bs = [b for b in B.values() if b['user'] == (p.get('userid') or p.get('user_id'))
          and (live is None or (b['state'] in LIVE and not done(b)) == live)]
    return [row(b) for b in sorted(bs, key=lambda b: (b['date'], b['start']), reverse=live is False)]


def discounts(u, skip=None):
    first = not any(b['user'] == u['id'] and b['state'] in LIVE and b['id'] != skip for b in B.values())
    D = S['discounts']
    return (D['first_booking'] if first else 0), (D['referral'] if first and u['ref_by'] else 0)


def coupon(key, bill, uid, skip=None):
    c = next((c for c in S['coupons'] if str(key).strip().upper() in (c['code'], c['coupon_id'])), None)
    if not c:
        return 0, None, 'Invalid coupon code'
    if dt.date.today() > pdate(c['expires']):
        return 0, c, 'This coupon has expired'
    if bill < c['min_bill']:
        return 0, c, 'This coupon needs a bill of at least Rs. %d' % c['min_bill']
    if sum(b['user'] == uid and b['coupon'] == c['coupon_id'] and b['state'] in LIVE and b['id'] != skip
           for b in B.values()) >= c['per_user']:
        return 0, c, 'You have already used this coupon'
    v = c['value'] if c['type'] == 'flat' else bill * c['value'] // 100
    return min(v, c['max'], bill), c, None


def items_of(services, area_id):
    out = []
    for s in services if isinstance(services, list) else []:
        g = lambda *ks: next((s[k] for k in ks if k in s), None)
        t = TYPE.get(I(g('service_type_id', 'serviceTypeId', 'servicetypeid', 'type_id', 'id'), -1))
        if not t or not avail(t, area_id):
            return None
        out.append((t[0], max(1, I(g('num_people', 'numOfPeople', 'num_of_people', 'persons', 'quantity', 'people'), 1))))
    return out or None


def refund(b):
    if b.get('loyalty'):
        U[b['user']]['points'] += b['loyalty']
        b['loyalty'] = 0


def book(d, edit=None):
    """addNewBooking and editBooking: amounts from the seed prices, a staff member from the hold."""
    fail = lambda why: R(0, result=why, msg=why)
    u = U.get(str(d.get('user_id')))
    area = AREA.get(str(d.get('area_id')))
    addr = A.get(str(d.get('address_id')))
    if not u:
        return fail('Please sign in again')
    old = B.get(str(edit)) if edit else None
    if edit and (not old or old['user'] != u['id'] or old['state'] not in LIVE or done(old)):
        return fail('This booking can no longer be changed')
    if not area:
        return fail('Please choose your area')
    if not addr or addr['user_id'] != u['id']:
        return fail('Please select an address')
    items = items_of(d.get('services'), area['area_id'])
    if not items:
        return fail('Please select services available in your area')
    day = pdate(d.get('booking_date', ''))
    try:
        a = mins(d.get('booking_time', ''))
    except ValueError:
        a = -1
    dur = sum(TYPE[t][5] * n for t, n in items)
    cats = {SERV[TYPE[t][1]][2] for t, n in items}
    txn = str(d.get('txnId') or '')
    h = H.get(txn)
    st = free(area, cats, day, a, dur, skip=edit, txn=txn, prefer=h and h['staff'])
    if st is None:
        return fail('The selected time slot is not available any more')
    gross = sum(TYPE[t][4] * n for t, n in items)
    off = sum(TYPE[t][6] * n for t, n in items)
    cid, camt = str(d.get('coupon_id') or '0'), 0
    if cid not in ('0', ''):
        camt, c, why = coupon(cid, gross, u['id'], edit)
        if why:
            return fail(why)
    first, ref = (old['first'], old['ref']) if old else discounts(u)
    pts, lc = (old['loyalty'], None) if old else (0, None)
    if not old and str(d.get('isOtpConfirmed')) == '1':
        lc = L.get(str(d.get('easyRewardzTransactionId')))
        if not lc or lc['user'] != u['id'] or lc['state'] != 'confirmed' or lc['otp'] != str(d.get('easyRewardzOtp')):
            return fail('Loyalty points redemption is not confirmed')
        pts = lc['points']
        lc['state'] = 'redeemed'
    fee = I(S['constants']['convience_fee']) if gross < I(area['min_amount']) else 0
    b = old or dict(id=nid(), user=u['id'], state='Confirmed' if str(d.get('pay')) == '0' else 'Payment Pending',
                    payment_id='', rating=None, first=first, ref=ref, loyalty=pts)
    b.update(address=addr['user_address_id'], area=area['area_id'], date=day, start=a, end=a + dur, staff=st,
             items=items, gross=gross, coupon=cid if camt else '0', coupon_amount=camt, fee=fee, note=d.get('note', ''),
             # a coupon takes the place of the first-booking and referral discounts, as on the app's summary
             total=max(0, gross - off - (0 if camt else first + ref) - camt - b['loyalty']) + fee)
    B[b['id']] = b
    H.pop(txn, None)
    return R(result=b['id'], msg='Booking updated' if old else 'Booking saved')


def bill_of(d):
    return sum(TYPE.get(I(s.get('serviceTypeId')), [0] * 5)[4] * I(s.get('quantity'), 1)
               for g in d.get('bookingServices') or [] for s in g.get('services') or [])


def ok(**kw):
    return dict(ReturnMessage='Success.', **kw)


def pay_done(b, paid, pid=''):
    if b['state'] == 'Payment Pending':
        b['state'], b['payment_id'] = ('Confirmed', pid) if paid else ('Payment Failed', '')
        if not paid:
            refund(b)


# ---- the methods of .../wsdl/rest, by the "method" parameter; d is the parsed "data" or "apiData" ----
M = {}


def m(*names):
    def reg(f):
        for n in names:
            M[n] = f
        return f
    return reg


@m('isLogin')
def _(p, d):
    fb = p.get('isFacebook') == '1'
    u = find(p.get('contact'))
    if not u:
        return R(0, messageCode='0', message='Email not registered' if fb else 'Mobile number is not registered')
    if not fb and u['password'] != p.get('password'):
        return R(0, messageCode='0', message='Invalid password')
    u['token'] = p.get('udeviceid') or u['token']
    return R(messageCode='1', message='Email Exists' if fb else 'Login successful', data=user_j(u))


@m('addNewUser')
def _(p, d):
    if not (d.get('uname') and d.get('contact') and d.get('useremail')):
        return R(0, msg='Name, email and mobile number are required')
    if any(x['contact'] == d['contact'] for x in U.values()):
        return R(0, msg='Mobile number already registered')
    if find(d['useremail']):
        return R(0, msg='Email already registered')
    u = new_user(d)
    sms(u['contact'], 'otp', u['otp'])
    return R(userid=u['id'], msg='OTP sent to your mobile number')


@m('checkOtp')
def _(p, d):
    u = U.get(str(d.get('user_id')))
    if u and u['otp'] and str(d.get('otp', '')).strip() == u['otp']:
        u['ok'], u['otp'] = True, None
        return R(result=u['id'], data=user_j(u))
    return R(0, result='', msg='Invalid OTP')


@m('resendOtp')
def _(p, d):
    u = U.get(p.get('userid'))
    if not u or u['ok']:
        return R(0, result=False, msg='Nothing to verify')
    u['otp'] = otp()
    sms(u['contact'], 'otp', u['otp'])
    return R(result=True)


@m('forgotPassword')
def _(p, d):
    u = find(p.get('contact'))
    if not u:
        return R(0, result='', msg='Mobile number is not registered')
    u['password'] = ''.join(random.choice('abcdefghjkmnpqrstuvwxyz23456789') for _ in range(8))
    sms(u['contact'], 'password', u['password'])
    return R(result=u['id'], msg='A new password has been sent to your mobile number')


@m('changePassword')
def _(p, d):
    u = U.get(str(d.get('userid')))
    if not u or u['password'] != d.get('old') or not d.get('new'):
        return R(0, result=False, msg='Old password is incorrect')
    u['password'] = d['new']
    return R(result=True)


@m('updateUser')
def _(p, d):
    u = U.get(str(d.get('user_id')))
    if not u:
        return R(0, userid='', msg='Unknown user')
    o = find(d.get('useremail'))
    if o and o is not u:
        return R(0, userid=u['id'], msg='Email already registered')
    u.update({k: d[k] for k in ('uname', 'dob', 'image', 'useremail') if d.get(k)})
    return R(userid=u['id'], data=user_j(u))


@m('checkExistingEmail')
def _(p, d):
    return R(result='true' if find(p.get('data')) else 'false')


@m('updateDeviceToken')
def _(p, d):
    u = U.get(str(d.get('user_id')))
    if u:
        u['token'] = d.get('udeviceid', '')
    return R(1 if u else 0, msg='Token saved' if u else 'Unknown user')


@m('updateUserLocation')
def _(p, d):
    u, a = U.get(str(d.get('user_id'))), AREA.get(str(d.get('area_id')))
    if not u or not a:
        return R(0, msg='Unknown user or area')
    u['area_id'] = a['area_id']
    return R(msg='Location saved')


@m('addAddress')
def _(p, d):
    u, a = U.get(str(d.get('user_id'))), AREA.get(str(d.get('area')))
    if not u:
        return R(0, result='Unknown user')
    if not a or a['city_id'] != str(d.get('city')):
        return R(0, result='Please choose an area of the selected city')
    if not (d.get('address') and d.get('landmark')):
        return R(0, result='Address and landmark are required')
    i = nid()
    A[i] = dict(user_address_id=i, user_id=u['id'], address=d['address'], landmark=d['landmark'], area=a['area_id'])
    return R(result=i)


@m('getAllAddresses')
def _(p, d):
    return R(result=[addr_j(a) for a in A.values() if a['user_id'] == p.get('userid')])


@m('getLastAddressesByUserId')
def _(p, d):
    x = [a for a in A.values() if a['user_id'] == p.get('userid')]
    return R(result=addr_j(x[-1])) if x else R(0, result={}, msg='No address yet')


@m('updateAddress')
def _(p, d):
    a = A.get(str(d.get('user_address_id')))
    if not a or a['user_id'] != str(d.get('user_id')) or not (d.get('address') and d.get('landmark')):
        return R(0, **{'Error Message': 'Address not found or incomplete'})
    a.update(address=d['address'], landmark=d['landmark'])
    return R(result='true')


@m('removeAddress')
def _(p, d):
    a = A.get(str(d.get('add_id')))
    if not a or a['user_id'] != str(d.get('user_id')):
        return R(0, result='', msg='Address not found')
    del A[a['user_address_id']]
    return R(result=a['user_address_id'])


@m('getAllStates')
def _(p, d):
    return R(result=S['states'])


@m('getAllCities')
def _(p, d):
    return R(result=list(CITY.values()))


@m('getAllAreas')
def _(p, d):
    return R(result=list(AREA.values()))


@m('getAreasByCityId')
def _(p, d):
    return R(DATA=[a for a in AREA.values() if a['city_id'] == p.get('cityid')])


@m('getServicesByHubId')
def _(p, d):
    ids = {t[1] for t in TYPE.values() for a in AREA.values() if a['hub_id'] == p.get('hub_id') and avail(t, a['area_id'])}
    return R(result=[{'service_id': str(s[0]), 'service_name': s[1]} for s in S['services'] if s[0] in ids])


@m('getServiceTypesByAreaId', 'getServiceTypes')
def _(p, d):
    return R(result=[type_j(t) for t in TYPE.values() if str(t[1]) == p.get('service_id')
                     and avail(t, p.get('area_id') or '')])


@m('getAllServiceTypes')
def _(p, d):
    return R(result=[type_j(t) for t in TYPE.values()])


@m('getServiceTypeImages')
def _(p, d):
    # RestWebServices reads this reply with parseDiscounts, hence the two keys
    s = p.get('serviceid', '')
    return R(result={'first_booking': 'service%s_1.png' % s, 'referral': 'service%s_2.png' % s})


@m('getOfferBanners')
def _(p, d):
    return R(offerBanners=[{'OfferImage': o} for o in S['offers']])


@m('getStartAndEndTime')
def _(p, d):
    return R(starttime=HR['start'], endtime=HR['end'])


@m('getConfiguration')
def _(p, d):
    return {'success': 1, 'result': S['version']}


@m('getConstant')
def _(p, d):
    v = S['constants'].get(p.get('key'))
    return R(result=v) if v else R(0, msg='Unknown constant')


@m('getUserDiscountDetails')
def _(p, d):
    u = U.get(p.get('userid'))
    if not u:
        return R(0, msg='Unknown user')
    f, r = discounts(u)
    return R(result={'first_booking': str(f), 'referral': str(r)})


@m('getUserDiscountRecalculated')
def _(p, d):
    b = B.get(p.get('booking_id'))
    if not b or b['user'] != p.get('user_id'):
        return R(0, msg='Unknown booking')
    return R(result={'first_booking': str(b['first']), 'referral': str(b['ref'])})


@m('checkCoupon')
def _(p, d):
    amt, c, why = coupon(d.get('coupon_code', ''), I(d.get('bill_amount')), str(d.get('user_id')),
                         str(d.get('booking_id')))
    return R(0, msg=why) if why else R(msg=str(amt), coupon_id=c['coupon_id'])


@m('getAvailableTimeSlots')
def _(p, d):
    day, area = pdate(d.get('bookingDate', '')), AREA.get(str(d.get('areaId')))
    if not day or not area:
        return R(0, msg='Unknown date or area', result=[])
    dur, cats = max(I(d.get('serviceTime')), STEP), {I(d.get('skillId'))}
    return R(result=[{'slotId': hm(a), 'slotName': label(a), 'status': free(area, cats, day, a, dur) is not None}
                     for a in range(OPEN, CLOSE, STEP)])


@m('getAvailableStaffId')
def _(p, d):
    day, area, txn = pdate(d.get('bookingDate', '')), AREA.get(str(d.get('areaId'))), str(d.get('txnId', ''))
    try:
        a = mins(d['timeId'])
    except (KeyError, ValueError):
        a = -1
    dur = max(I(d.get('serviceTime')), STEP)
    st = free(area, {I(d.get('skillId'))}, day, a, dur, txn=txn) if area else None
    if st is None:
        return R(0, msg='This time slot is no longer available', result={'staffId': '', 'staffTime': '0'})
    H[txn] = dict(staff=st, date=day, start=a, end=a + dur, exp=time.time() + HOLD)
    return R(result={'staffId': str(st), 'staffTime': str(HOLD)})


@m('addNewBooking')
def _(p, d):
    return book(d)


@m('editBooking')
def _(p, d):
    return book(d, str(d.get('booking_id')))


@m('confirmBooking')
def _(p, d):
    b = B.get(str(d.get('booking_id')))
    if not b:
        return {'success': 0, 'msg': 'Unknown booking'}
    pid = str(d.get('payment_id') or '')
    paid = str(d.get('payment_status')) == '1' and pid not in ('', '-1')
    pay_done(b, paid, pid)
    return {'success': 1, 'msg': 'Payment recorded' if paid else 'Payment failure recorded'}


@m('cancelBooking')
def _(p, d):
    b = B.get(str(d.get('bookingid')))
    if not b or b['state'] not in LIVE or done(b):
        return R(0, bookingDetails='false', msg='This booking can no longer be cancelled')
    if dt.datetime.combine(b['date'], dt.time()) + dt.timedelta(minutes=b['start'] - HR['cancel_before_minutes']) \
            < dt.datetime.now():
        return R(0, bookingDetails='false',
                 msg='Bookings can be cancelled up to %d minutes before they start' % HR['cancel_before_minutes'])
    b['state'] = 'Cancelled'
    refund(b)
    return R(bookingDetails='true', msg='Booking cancelled')


@m('MyBookings')
def _(p, d):
    return R(DATA=mine(p, None))


@m('getActiveBookingsByUserId')
def _(p, d):
    return R(bookingDetails=mine(p, True))


@m('getHistoryBookingsByUserId')
def _(p, d):
    return R(bookingDetails=mine(p, False))


@m('isFeedBackGivenByUserId')
def _(p, d):
    x = [b for b in B.values() if b['user'] == p.get('userid') and done(b) and b['rating'] is None]
    if not x:
        return R(msg='No feedback pending')
    b = max(x, key=lambda b: (b['date'], b['start']))
    return R(result={'booking_id': b['id'], 'booking_time': label(b['start']), 'booking_date': b['date'].isoformat()})


@m('postBookingRating')
def _(p, d):
    b = B.get(str(d.get('booking_id')))
    r = I(d.get('rating'))
    if not b or b['user'] != str(d.get('user_id')) or not done(b) or b['rating'] is not None or not 1 <= r <= 5:
        return R(0, result=False, msg='This booking cannot be rated')
    b['rating'], b['review'] = r, d.get('description', '')
    return R(result=True)


# loyalty (EasyRewardz-style answers: ReturnMessage "Success." when it worked)
@m('getEasyRewardzAvailablePointsAction')
def _(p, d):
    u = U.get(str((d or [''])[0])) if isinstance(d, list) else None
    return ok(AvailablePoints=u['points']) if u else {'ReturnMessage': 'Member not found.', 'AvailablePoints': 0}


def redeemable(u, d):
    return min(u['points'], bill_of(d) * LOY['max_redeem_percent'] // 100)


@m('getEasyRewardzPointsDetails')
def _(p, d):
    u = U.get(str(d.get('userId')))
    if not u:
        return R(0, msg='Member not found')
    return R(result={'PointsRedeemable': redeemable(u, d), 'AvailablePoints': u['points']})


@m('easyRewardzCheckRedemptionPointsAction')
def _(p, d):
    u, n = U.get(str(d.get('userId'))), I(d.get('loyaltyPoints'))
    if not u or n <= 0 or n > redeemable(u, d):
        return {'ReturnMessage': 'Points not available for redemption.'}
    c = 'ER' + nid()
    L[c] = dict(user=u['id'], points=n, otp=otp(), total=I(d.get('totalAmount')), state='blocked')
    u['points'] -= n
    sms(u['contact'], 'loyalty', L[c]['otp'])
    return ok(BillNo=c)


@m('easyRewardzResendOtpAction')
def _(p, d):
    c = L.get(str(d.get('loyaltyTransactionCode')))
    if not c or c['state'] != 'blocked':
        return {'ReturnMessage': 'Invalid transaction.'}
    c['otp'] = otp()
    sms(U[c['user']]['contact'], 'loyalty', c['otp'])
    return ok()


@m('easyRewardzConfirmOtpAction')
def _(p, d):
    c = L.get(str(d.get('loyaltyTransactionCode')))
    if not c or c['state'] != 'blocked' or c['user'] != str(d.get('userId')) or c['otp'] != str(d.get('smsCode')).strip():
        return {'ReturnMessage': 'Invalid OTP.'}
    c['state'] = 'confirmed'
    return ok(LoyaltyDiscount=str(c['points']), BillAmountAfterLoyalty=str(max(0, c['total'] - c['points'])))


@m('easyRewardzReleaseRedemptionPointsAction')
def _(p, d):
    c = L.get(str(d.get('loyaltyTransactionCode')))
    if not c or c['state'] not in ('blocked', 'confirmed') or c['user'] != str(d.get('userId')):
        return {'ReturnMessage': 'Nothing to release.'}
    c['state'] = 'released'
    U[c['user']]['points'] += c['points']
    return ok()


# ---- other paths: Paytm checksum and status, the wallet pay page, upload, images ----
def P(p, *ks):
    return next((p[k] for k in ks if p.get(k)), '')


def checksum(p):
    key = P(p, 'PAYTM_MERCHANT_KEY', 'paytmMerchantKey')
    f = {k: v for k, v in p.items() if k not in ('PAYTM_MERCHANT_KEY', 'paytmMerchantKey', 'TEST_MODE', 'testMode')}
    if not P(p, 'ORDER_ID', 'orderId'):
        return R(0, msg='ORDER_ID is missing')
    s = '|'.join('%s=%s' % kv for kv in sorted(f.items()))
    return R(data=base64.b64encode(hmac.new(key.encode(), s.encode(), hashlib.sha256).digest()).decode())


def txn_status(p):
    o = P(p, 'ORDER_ID', 'orderId')
    b = B.get(o)
    paid = bool(b and b['state'] == 'Confirmed' and b['payment_id'])
    data = {'ORDERID': o, 'TXNID': b['payment_id'] if paid else '', 'STATUS': 'TXN_SUCCESS' if paid else 'TXN_FAILURE',
            'TXNAMOUNT': str(b['total']) if b else '0'}
    return R(1 if paid else 0, msg='' if paid else 'No payment found for this order', data=data)


def page(title, body):
    return ('<!DOCTYPE html><html><head><meta name="viewport" content="width=device-width"><title>%s</title></head>'
            '<body style="font-family:sans-serif;text-align:center"><h2>%s</h2>%s</body></html>' % (title, title, body)).encode()


def wallet(path, p, host):
    """The wallet pay page. A billing stand-in answers unpaid: its one button records the failure here, then
    redirects to /payment/failure?booking_id=N, the URL OnlinePaymentActivity watches (and does not load)."""
    b = B.get(P(p, 'bookingId', 'booking_id'))
    n = b['id'] if b else ''
    if path.endswith('/done'):
        if b:
            pay_done(b, False)
        return 'https://%s/payment/failure?booking_id=%s' % (host, n)
    if path.endswith('/pay') and b and b['state'] == 'Payment Pending':
        return page('Pay Rs. %d with %s' % (b['total'], p.get('selectedWallet', 'wallet')), '<p>Booking VC00%s</p>' % n
                    + '<p><a id="cancel" href="/order/details/pay/done?bookingId=%s">Cancel</a></p>' % n)
    if path.endswith('/pay'):
        return page('Nothing to pay', '<a href="/order/details/pay/done?bookingId=%s">Back</a>' % n)
    return page('Payment successful' if path.endswith('/success') else 'Payment failed', '')


def png(name, w, h):
    rgb = bytes(hashlib.md5(name.encode()).digest()[:3])
    raw = b''.join(b'\0' + rgb * w for _ in range(h))
    ch = lambda t, x: struct.pack('>I', len(x)) + t + x + struct.pack('>I', zlib.crc32(t + x))
    return b'\x89PNG\r\n\x1a\n' + ch(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0)) + \
        ch(b'IDAT', zlib.compress(raw)) + ch(b'IEND', b'')


def upload(ctype, body):
    msg = email.message_from_bytes(b'Content-Type: ' + ctype.encode() + b'\r\n\r\n' + body, policy=email.policy.HTTP)
    for part in msg.iter_parts() if msg.is_multipart() else []:
        if part.get_param('name', header='content-disposition') == 'file':
            ext = os.path.splitext(part.get_filename() or '')[1].lower() or '.png'
            name = 'u%d%d%s' % (time.time() * 1000, random.randint(0, 99), re.sub(r'[^.a-z0-9]', '', ext))
            with open(os.path.join(UPL, name), 'wb') as f:
                f.write(part.get_payload(decode=True))
            return {'responseData': {'success': 1, 'data': name}}
    return {'responseData': {'success': 0, 'msg': 'No file part'}}


class Handler(BaseHTTPRequestHandler):
    def setup(self):
        self.request.settimeout(30)
        self.request.do_handshake()
        BaseHTTPRequestHandler.setup(self)

    def log_message(self, fmt, *a):
        with open(os.path.join(OUT, 'access.log'), 'a') as f:  # request lines, as a web server's access log
            f.write(fmt % a + '\n')

    def do_GET(self):
        self.go(b'')

    def do_POST(self):
        if 'chunked' in self.headers.get('Transfer-Encoding', ''):
            body = b''
            while True:
                n = int(self.rfile.readline().split(b';')[0], 16)
                body += self.rfile.read(n)
                self.rfile.readline()
                if not n:
                    break
        else:
            body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        self.go(body)

    def go(self, body):
        u = urlsplit(self.path)
        path = re.sub('/+', '/', u.path)
        p = dict(parse_qsl(u.query, keep_blank_values=True))
        ct = self.headers.get('Content-Type', '')
        if 'x-www-form-urlencoded' in ct:
            p.update(parse_qsl(body.decode('utf-8', 'replace'), keep_blank_values=True))
        with LOCK:
            try:
                out = self.route(path, p, ct, body)
            except Exception as e:
                out = R(0, msg='Bad request: %s' % e)
        if isinstance(out, dict):
            out = (json.dumps(out).encode(), 'application/json')
        self.send(*out)

    def route(self, path, p, ct, body):
        if path.endswith('/wsdl/rest'):
            f = M.get(p.get('method', ''))
            raw = p.get('apiData', p.get('data', ''))
            try:
                d = json.loads(raw) if raw else {}
            except ValueError:
                d = {}
            return f(p, d if isinstance(d, (dict, list)) else {}) if f else R(0, msg='Unknown method')
        if path.endswith('/getpaytmchecksum'):
            return checksum(p)
        if path.endswith('/gettransactionstatus'):
            return txn_status(p)
        if path.endswith('upload.php') and 'multipart' in ct:
            return upload(ct, body)
        if path.startswith(('/order/details/pay', '/payment/')):
            w = wallet(path, p, self.headers.get('Host', 'booking.example').split(':')[0])
            return (w, 'text/html; charset=utf-8') if isinstance(w, bytes) else (b'', 'text/html', 302, w)
        if '/img/' in path:
            n = os.path.basename(path)
            f = os.path.join(UPL, n)
            if n and os.path.isfile(f):
                return open(f, 'rb').read(), 'image/png' if n.endswith('.png') else 'image/jpeg'
            return (png(n, 64, 64) if '/users/' in path else png(n, 480, 200)), 'image/png'
        return b'{"success":0,"msg":"Not found"}', 'application/json', 404

    def send(self, data, ctype, code=200, where=None):
        self.send_response(code)
        if where:
            self.send_header('Location', where)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, addr):
        pass


def seed():
    for x in S['users']:
        u = new_user(x)
        u.update(ok=True, otp=None)
        a = nid()
        A[a] = dict(user_address_id=a, user_id=u['id'], address=x['address'][0], landmark=x['address'][1],
                    area=x['area_id'])
        ago, t, items = x['booked']
        items = [tuple(i) for i in items]
        st = next(s[0] for s in S['staff'] if s[2] == AREA[x['area_id']]['hub_id'])
        dur, gross = sum(TYPE[i][5] * n for i, n in items), sum(TYPE[i][4] * n for i, n in items)
        b = dict(id=nid(), user=u['id'], state='Confirmed', payment_id='', rating=None, first=0, ref=0, loyalty=0,
                 address=a, area=x['area_id'], date=dt.date.today() - dt.timedelta(days=ago), start=mins(t),
                 end=mins(t) + dur, staff=st, items=items, gross=gross, coupon='0', coupon_amount=0, fee=0, note='',
                 total=gross - sum(TYPE[i][6] * n for i, n in items))
        B[b['id']] = b


def keys():
    os.makedirs(UPL, exist_ok=True)
    cert, key, ts = (os.path.join(OUT, n) for n in ('cert.pem', 'key.pem', 'truststore.jks'))
    if not (os.path.isfile(cert) and os.path.isfile(key)):
        subprocess.check_call(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-keyout', key, '-out', cert,
                               '-days', '3650', '-subj', '/CN=' + HOSTS[0],
                               '-addext', 'subjectAltName=' + ','.join('DNS:' + h for h in HOSTS)], stderr=subprocess.DEVNULL)
        if os.path.isfile(ts):
            os.remove(ts)
    if not os.path.isfile(ts):
        subprocess.check_call(['keytool', '-importcert', '-noprompt', '-alias', 'backend', '-file', cert,
                               '-keystore', ts, '-storepass', 'changeit'], stderr=subprocess.DEVNULL)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(cert, key)
    return ctx


if __name__ == '__main__':
    ctx = keys()
    open(os.path.join(OUT, 'access.log'), 'w').close()
    seed()
    srv = Server(('127.0.0.1', 443), Handler)
    srv.socket = ctx.wrap_socket(srv.socket, server_side=True, do_handshake_on_connect=False)
    print('backend replacement on https://127.0.0.1:443 for', ' '.join(HOSTS), flush=True)
    srv.serve_forever()
